// Stand-in for the Kakao SDK (com.kakao.kakaostory.request.PostRequest).
package com.kakao.kakaostory.request;

public class PostRequest {
    public enum StoryPermission { PUBLIC, FRIEND, ONLY_ME }
}
