/*
 * Turns a tapped notification's broadcast into screen navigation, choosing a destination from the
 * integer "code" extra and copying the relevant extras onto the new intent. When the application
 * reports itself visible, one activity is started over the running UI or a router or controller
 * helper is called. Otherwise buildTargetIntents or buildHomeLoadingIntents builds a back stack of
 * home, destination and LoadingActivity. The restarted app then opens on the loading screen and
 * goes back through the destination to home. Codes outside the handled set fall through the switch
 * and nothing is launched.
 */
package com.module.base.message2.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alnedex.xiaozhi.main.LoadingActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.chat.data.PushInstantMessage;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.controller.CircleCoreController;
import com.module.base.controller.MessageController;
import com.module.base.message.contact.bean.PushInviteFriend;
import com.module.base.router.CommonRouter;
import com.module.base.router.IMRouter;

public class NotificationClickReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        // A missing "code" extra yields -1, which matches no case, so the tap is ignored.
        int clickType = intent.getIntExtra("code", -1);
        // Read once, so every branch below makes the same choice between starting over the running
        // UI and rebuilding the whole task from home.
        boolean isAppOnFront = BaseMainApplication.getInstance().isAppVisible();

        switch (clickType)
        {
            // Codes 506 and 508 open the circle details screen for the "circle_id" extra.
            case 506:
            case 508:
                if (isAppOnFront)
                {
                    Intent commentDetailIntent = new Intent(context, CommonRouter.getDestinationClass("/circle/details"));
                    // A receiver's context is not an activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    commentDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    commentDetailIntent.putExtra("circle_id", intent.getStringExtra("circle_id"));
                    commentDetailIntent.putExtra("from", intent.getStringExtra("from"));
                    // A missing "_id" extra is forwarded as -1.
                    commentDetailIntent.putExtra("_id", intent.getLongExtra("_id", -1));
                    context.startActivity(commentDetailIntent);
                }
                else
                {
                    // Index 1 of the returned array is the destination screen, so the extras go
                    // there; index 0 is home and index 2 is the loading screen.
                    Intent[] detailTrackIntent = buildTargetIntents(context, CommonRouter.getDestinationClass("/circle/details"));
                    detailTrackIntent[1].putExtra("circle_id", intent.getStringExtra("circle_id"));
                    detailTrackIntent[1].putExtra("from", intent.getStringExtra("from"));
                    detailTrackIntent[1].putExtra("_id", intent.getLongExtra("_id", -1));
                    // startActivities stacks the array in order, leaving LoadingActivity on top
                    // with the details screen beneath it and home at the bottom.
                    context.startActivities(detailTrackIntent);
                }
                break;
            // Codes 503, 507 and 504 follow the same two paths but target the post details screen
            // keyed by "post_id".
            case 503:
            case 507:
            case 504:
                if (isAppOnFront)
                {
                    Intent commentDetailIntent = new Intent(context, CommonRouter.getDestinationClass("/circle/post_details"));
                    commentDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    commentDetailIntent.putExtra("post_id", intent.getStringExtra("post_id"));
                    commentDetailIntent.putExtra("from", intent.getStringExtra("from"));
                    commentDetailIntent.putExtra("_id", intent.getLongExtra("_id", -1));
                    context.startActivity(commentDetailIntent);
                }
                else
                {
                    Intent[] detailTrackIntent = buildTargetIntents(context, CommonRouter.getDestinationClass("/circle/post_details"));
                    detailTrackIntent[1].putExtra("post_id", intent.getStringExtra("post_id"));
                    detailTrackIntent[1].putExtra("from", intent.getStringExtra("from"));
                    detailTrackIntent[1].putExtra("_id", intent.getLongExtra("_id", -1));
                    context.startActivities(detailTrackIntent);
                }
                break;
            case 505:
                // The parcelled circle is read once for both paths; if it is absent, neither path
                // launches anything.
                CirCircleModel circleModel = intent.getParcelableExtra("circle");
                if (isAppOnFront)
                {
                    Intent circleSettingIntent = new Intent(context, CommonRouter.getDestinationClass("/circle/setting"));
                    if (circleModel != null)
                    {
                        // The role id is set to 1 on the model before it is forwarded to the
                        // settings screen.
                        circleModel.setRoleId(1);
                        circleSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        circleSettingIntent.putExtra("circle", circleModel);
                        circleSettingIntent.putExtra("from", intent.getStringExtra("from"));
                        circleSettingIntent.putExtra("_id", intent.getLongExtra("_id", -1));
                        context.startActivity(circleSettingIntent);
                    }
                }
                else
                {
                    Intent[] circleTrackIntent = buildTargetIntents(context, CommonRouter.getDestinationClass("/circle/setting"));
                    if (circleModel != null)
                    {
                        circleModel.setRoleId(1);
                        circleTrackIntent[1].putExtra("circle", circleModel);
                        circleTrackIntent[1].putExtra("from", intent.getStringExtra("from"));
                        circleTrackIntent[1].putExtra("_id", intent.getLongExtra("_id", -1));
                        context.startActivities(circleTrackIntent);
                    }
                }
                break;
            // Code 509 reads a PushInviteFriend whose pushType selects the screen: "0" opens the
            // new-friend list and "1" a chat with the sender; any other value launches nothing.
            case 509:
                if (isAppOnFront)
                {
                    PushInviteFriend pinvitefriend = intent.getParcelableExtra
                    ("data");
                    if ("0".equals(pinvitefriend.pushType))
                    {
                        // The new-friend screen is opened through the controller using the
                        // currently shown activity rather than the receiver's context.
                        MessageController.openNewFriend
                        (BaseMainApplication.getInstance().getCurrentActivity());
                    }
                    else if ("1".equals(pinvitefriend.pushType))
                    {
                        IMRouter.openChatSession(context, pinvitefriend.userId,
                                pinvitefriend.userName, pinvitefriend.userIcon);
                    }
                }
                else
                {
                    PushInviteFriend pushInviteFriend =
                            intent.getParcelableExtra("data");

                    if ("0".equals(pushInviteFriend.pushType))
                    {
                        Intent[] invintFriendTrackIntent = buildTargetIntents(context,CommonRouter.getDestinationClass("/im/new_friend"));
                        context.startActivities(invintFriendTrackIntent);
                    }
                    else if ("1".equals(pushInviteFriend.pushType))
                    {
                        Intent[] invintFriendTrackIntent = buildTargetIntents(context, CommonRouter.getDestinationClass("/circle/chat_detail"));
                        // The chat-detail intent at index 1 is handed to the controller with the
                        // sender's id, name and icon before the stack is launched, so any changes
                        // it makes to that intent take effect.
                        CircleCoreController.startChatSession(context,
                                invintFriendTrackIntent[1], pushInviteFriend.userId, pushInviteFriend.userName, pushInviteFriend.userIcon);
                        context.startActivities(invintFriendTrackIntent);
                    }
                }
                break;
            // Code 510 opens a chat with the instant message's sender, directly when visible and
            // through a rebuilt stack otherwise.
            case 510:
                PushInstantMessage pushInstantMessage = intent.getParcelableExtra("data");
                if (isAppOnFront)
                {
                    IMRouter.openChatSession(context, pushInstantMessage.userId, pushInstantMessage.userName,
                            pushInstantMessage.userIcon);
                }
                else
                {
                    Intent[] imTrackIntent = buildTargetIntents(context, CommonRouter.getDestinationClass("/circle/chat_detail"));
                    // Here the home intent at index 0 also gets target_radio_id 2, unlike the 509
                    // chat path.
                    imTrackIntent[0].putExtra("target_radio_id", 2);
                    CircleCoreController.startChatSession(context,imTrackIntent[1], pushInstantMessage.userId, pushInstantMessage.userName,
                            pushInstantMessage.userIcon);
                    context.startActivities(imTrackIntent);
                }
                break;
            // Code 511 does nothing while the app is visible; in the background it rebuilds home
            // plus the loading screen, with target_radio_id 2 on the home intent.
            case 511:
                if (isAppOnFront)
                {
                    return;
                }
                else
                {
                    Intent[] imGreetTrackIntent = buildHomeLoadingIntents(context);
                    imGreetTrackIntent[0].putExtra("target_radio_id", 2);
                    context.startActivities(imGreetTrackIntent);
                }
        }
    }

    /**
     * Builds a three-intent stack for startActivities: a task-restarting intent for the home
     * screen, the given destination at index 1 for callers to fill, and LoadingActivity last so it
     * is shown first. makeRestartActivityTask sets FLAG_ACTIVITY_NEW_TASK and
     * FLAG_ACTIVITY_CLEAR_TASK, so any existing task is cleared before the stack is built.
     */
    private static Intent[] buildTargetIntents(Context context, Class clazz)
    {
        Intent[] intents = new Intent[]{
                Intent.makeRestartActivityTask(
                        new ComponentName(context, CommonRouter.getDestinationClass("/app/home"))),
                new Intent(context, clazz),
                new Intent(context, LoadingActivity.class)
        };
        // The splash scenario extra is set only on the loading intent.
        intents[2].putExtra("splash_ad_scenario", "0x0820ff");
        return intents;
    }

    /**
     * Same as buildTargetIntents without a destination, so the loading intent sits at index 1 and
     * going back leads straight to home.
     */
    private static Intent[] buildHomeLoadingIntents(Context context)
    {
        Intent[] intents = new Intent[]{
                Intent.makeRestartActivityTask(
                        new ComponentName(context, CommonRouter.getDestinationClass("/app/home"))),
                new Intent(context, LoadingActivity.class)
        };
        intents[1].putExtra("splash_ad_scenario", "0x0820ff");
        return intents;
    }

}
