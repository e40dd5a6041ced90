// Stand-in for the Kakao SDK (com.kakao.kakaostory.KakaoStoryService): KakaoStory is not
// reachable here, so a photo post (its text, once its image files are there) is kept in this
// process and answered with the new story's id; a post without an open session is refused.
package com.kakao.kakaostory;

import com.kakao.auth.Session;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.request.PostRequest;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KakaoStoryService {
    private static final List<MyStoryInfo> stories = new ArrayList<MyStoryInfo>();

    public static void requestPostPhoto(StoryResponseCallback<MyStoryInfo> callback, List<File> fileList, String content,
                                        PostRequest.StoryPermission permission, boolean sharable, String androidExecParam,
                                        String iosExecParam, String androidMarketParam, String iosMarketParam) {
        try {
            if (!Session.getCurrentSession().isOpened()) {
                callback.onSessionClosed(new ErrorResult(-777, "session is closed"));
                return;
            }
            for (File f : fileList) {
                if (!f.isFile() || f.length() == 0) {
                    callback.onFailure(new ErrorResult(-3, "no image to post: " + f));
                    return;
                }
            }
            MyStoryInfo story;
            synchronized (stories) {
                // Ids come from a count of the posts made in this process, so the third post gets
                // story_3. The permission, sharable and exec or market params are ignored, whereas
                // in KakaoStory the server assigns the id.
                story = new MyStoryInfo("story_" + (stories.size() + 1), content);
                stories.add(story);
            }
            callback.onSuccess(story);
        } finally {
            callback.onDidEnd();
        }
    }

    /** The stories posted so far in this process. */
    public static List<MyStoryInfo> postedStories() {
        synchronized (stories) {
            return new ArrayList<MyStoryInfo>(stories);
        }
    }
}
