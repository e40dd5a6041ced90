// Stand-in for the Kakao SDK (com.kakao.kakaostory.response.model.MyStoryInfo): a posted story.
package com.kakao.kakaostory.response.model;

import java.io.File;
import java.util.List;

public class MyStoryInfo {
    private final String id;
    private final String content;
    private final List<File> images;

    public MyStoryInfo(String id, String content, List<File> images) {
        this.id = id;
        this.content = content;
        this.images = images;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public List<File> getImages() {
        return images;
    }
}
