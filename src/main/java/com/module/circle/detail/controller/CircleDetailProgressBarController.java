/*
 * Links the shared PostUtil publishing events to a progress bar and to a Listener. The constructor
 * registers the controller with the PostUtil singleton, and release unregisters it, drops the
 * listener and then releases the superclass. Only one pending post id is tracked at a time, so
 * progress from the first post that reports moves the bar until that post finishes. On finish,
 * result fields are copied onto the cached post, and the listener learns whether the post was
 * replaced by its new id or removed.
 */
package com.module.circle.detail.controller;

import android.widget.ProgressBar;

import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.util.CircleUtil;
import com.module.circle.home.controller.CircleProgressBarController;
import com.module.circle.util.PostUtil;

import java.util.ArrayList;
import java.util.List;

public class CircleDetailProgressBarController extends CircleProgressBarController implements PostUtil.OnPostResultListener {

    /**
     * Id of the post whose progress the bar shows; null while no post is being tracked.
     */
    private String pendingPostId = null;

    private Listener listener;

    public interface Listener {
        void onPostsChanged(List<CirPostModel> posts);

        void onPostUpdated(String oldPostId, String newPostId);

        void onPostRemoved(String postId);

    }


    public CircleDetailProgressBarController(ProgressBar progressBar, Listener listener) {
        super(progressBar);
        this.listener = listener;
        // Registration here means every instance stays subscribed until release is called.
        PostUtil.getInstance().addListener(this);
    }

    @Override
    public void release() {
        PostUtil.getInstance().removeListener(this);
        if(listener != null){
            listener = null;
        }
        super.release();
    }

    //region Implementation of OnPostResultListener
    @Override
    public void onPostsLoaded(ArrayList<CirPostModel> posts) {
        if (listener != null) {
            // Null or empty lists are not forwarded.
            if (posts != null && posts.size() > 0) {
                listener.onPostsChanged(posts);
            }
        }
    }

    @Override
    public void onPostAdded(CirPostModel post) {
        if (listener != null) {
            // Wraps the single post so the listener handles it through the same onPostsChanged
            // call as a loaded list.
            ArrayList<CirPostModel> singlePost = new ArrayList<>(1);
            singlePost.add(post);
            listener.onPostsChanged(singlePost);
        }
    }

    @Override
    public void onProgress(String moodId, int progress) {
        // Example: post A reports 30, so A is claimed and the bar shows 30; post B then reports 50
        // and is ignored; once A finishes, the next post to report claims the bar. Ids match
        // case-insensitively.
        if(this.pendingPostId == null){
            this.pendingPostId = moodId;
        }else if(!this.pendingPostId.equalsIgnoreCase(moodId)){
            return;
        }
        setProgressAnimated(progress);
    }

    @Override
    public void onPostFinished(String moodId, boolean success, PostUtil.PostResult result) {
        if (!success) {
            hideBar();
            if (progressBar != null) {
                // The failure toast is scheduled 300 ms after the bar is hidden, and only when a
                // progress bar exists.
                progressBar.postDelayed(this::showFailedToast, 300);
            }
        }

        // The claim is cleared only when the finished post is the tracked one, whether or not it
        // succeeded.
        if(pendingPostId != null && pendingPostId.equalsIgnoreCase(moodId)){
            pendingPostId = null;
        }

        CirPostModel post = CircleUtil.getCachedPost(moodId);
        // The cached post is updated whenever a result is present, even on failure.
        if(post != null && result!= null){
            post.setPostTime(result.postTime);
            post.setCpack(result.cpack);
            post.setShareUrl(result.shareUrl);
        }

        if(listener != null){
            // A failure or a missing result both count as removal.
            if(success && result != null){
                listener.onPostUpdated(moodId, result.postId);
            }else{
                listener.onPostRemoved(moodId);
            }
        }
    }

    private void showFailedToast() {
        CircleUtil.showFailedToast(progressBar.getContext());
    }

}
