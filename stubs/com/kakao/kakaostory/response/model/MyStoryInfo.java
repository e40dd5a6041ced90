// Stand-in for the Kakao SDK (com.kakao.kakaostory.response.model.MyStoryInfo): a posted story.
package com.kakao.kakaostory.response.model;

public class MyStoryInfo {
    private final String id;
    private final String content;

    public MyStoryInfo(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
