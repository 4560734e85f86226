/*
 * Builds the full endpoint URLs the SDK calls by joining the host from AppConfig.SMART_HOST with
 * relative path strings, and exposes them as public String fields on one lazily created instance.
 * Private path fields hold each relative route once. Several public groups of URL fields (a
 * general set, a set under the XZDataAgent heading, and a circle set) are built from the same
 * paths, so many endpoints appear under more than one field name. Every URL is computed in a field
 * initializer during construction, so the values are fixed when getInstance first builds the
 * object.
 */
package com.alnedex.datasdk.model.entity.common;

import com.alnedex.core.config.AppConfig;

/**
 * 网络接口Url常量类
 *
 */
public class HttpUrlConstants {
    /**
     * Private, so code outside the class gets the object only through getInstance. reportUrl is
     * built from smartHost, while every other URL uses gateHost. Both are copied from SMART_HOST,
     * so today they match, but pointing one of them at another host leaves the other unchanged.
     */
    private HttpUrlConstants() {
    }

    /**
     * Holds the shared instance. It is package-private and non-final, so code in this package can
     * read or replace it. Setting it back to null makes the next getInstance build a new object,
     * and that rerun of the initializers reads SMART_HOST again.
     */
    static HttpUrlConstants instance = null;

    /**
     * Returns the shared instance and creates it on the first call that finds the field null, so
     * callers never construct the URLs themselves.
     */
    public static HttpUrlConstants getInstance() {
        // The null check makes creation lazy. No URL string exists until the first request for the
        // instance, so SMART_HOST is read at that moment and not when the class loads.
        if (instance == null) {
            // Constructing here runs every field initializer in declaration order, which is why
            // smartHost and gateHost sit above the URL fields. If a URL field were moved above its
            // host field, it would concatenate a still-null host and begin with the text null, for
            // example nullgate/report.
            instance = new HttpUrlConstants();
        }
        // Later calls return this same object. A public field that one caller reassigns is
        // therefore seen by every other caller that holds the instance.
        return instance;
    }

    //主地址
    private String smartHost = AppConfig.SMART_HOST;

    //上报地址
    public String reportUrl = smartHost+ "gate/report";

    /************ 接口 *****************/

    //Gate 服务接口
    private String gateHost = AppConfig.SMART_HOST;
    //获取用户缓存ID uid接口地址
    private String gateUidPath = "gate/getuid";

    //请求新闻列表，获取新闻推荐
    private String gateInfoListPath = "gate/info/list";

    //请求新闻详情
    private String gateInfoDetailPath = "gate/info/detail";

    //相关文章
    private String gateInfoRelevantPath = "gate/info/relevant";

    //获取全部频道
    private String allChannelPath = "gateweb/profile/getAllChannel";

    //获取用户频道
    private String userChannelPath = "gateweb/profile/getUserChannel";

    //获取所有视频频道
    private String allVideoChannelPath = "gateweb/profile/getAllVideoChannel";

    //更新用户频道
    private String updateChannelPath = "gateweb/profile/updateChannel";

    //获取升级接口
    private String upgradePath = "gateweb/profile/upgrade";

    //用户点赞或者踩
    private String userThumbPath = "gateweb/user/info/thumb";

    //推送token绑定
    private String bindTokenPath = "gateweb/push/bindtoken";

    //获取广告配置
    private String adConfigPath = "gateweb/profile/adconfig";

    //获取评论列表
    private String commentPagePath = "gateweb/comment/queryCommentByPage";

    //获取回复列表
    private String childCommentPagePath = "gateweb/comment/queryChildCommentByPage";

    //获取热点评论列表
    private String hotCommentPath = "gateweb/comment/queryHotComment";

    //添加评论
    private String addCommentPath = "gateweb/comment/addComment";

    //批量更改评论
    private String batchUpdateCommentPath = "gateweb/comment/batchUpdComment";

    //获取开关配置
    private String switchPath = "gateweb/profile/getSwitch";

    //不喜欢
    private String noInterestPath = "gateweb/usercenter/noInterest";

    //评论投票统计
    private String ballotStatisticsPath = "gateweb/comment/articleBallotStatistics";

    //评论投票
    private String articlePollPath = "gateweb/comment/articlePoll";

    //兴趣配置
    private String interestConfigPath = "gateweb/profile/interestconfig";

    //兴趣
    private String interestPath = "gateweb/usercenter/interest";

    //增量配置
    private String incrConfigPath = "gateweb/profile/incrConfig";

    //添加收藏
    private String collectPath = "gateweb/usercenter/collect";

    //取消收藏
    private String cancelCollectPath = "gateweb/usercenter/cancelCollect";

    //批量删除收藏列表
    private String cancelCollectBatchPath = "gateweb/usercenter/cancelCollectBatch";

    //查询收藏列表
    private String collectListPath = "gateweb/usercenter/getCollectList";

    //用户登录
    private String loginPath = "gateweb/usercenter/login";

    //用户登出
    private String logoutPath = "gateweb/usercenter/logout";

    //查询订阅列表（推荐源列表，用户订阅源列表）
    private String subscribeListPath = "gateweb/usercenter/subscribeList";

    //获取订阅源详情
    private String subSourceInfoPath = "gateweb/info/querySubSourceInfo";

    //获取订阅源内容列表
    private String subSourceContentListPath = "gateweb/info/querySubSourceContentList";

    //获取漫画详情
    private String cartoonDetailPath = "gateweb/info/getCartoonDetail";

    //获取漫画章节列表
    private String cartoonChapterListPath = "gateweb/info/getCartoonChapterList";

    //订阅与退定订阅源
    private String subscribePath = "gateweb/usercenter/subscribe";

    //获取天气
    private String weatherPath = "gateweb/profile/weather";

    //用户反馈
    private String feedbackPath = "gateweb/usercenter/feedback";

    //获取用户反馈列表
    private String feedbackListPath = "gateweb/usercenter/feedbackList";

    //离线推送
    private String offlinePushPath = "gateweb/push/offlinePush";

    //搜索
    private String searchPath = "gateweb/info/search";

    //获取热点词
    private String hotWordPath = "gateweb/info/getHotWord";

    //订阅源搜索
    private String searchSubscribedPath = "gateweb/info/searchSubscribed";

    //获取积分账户数据
    private String userAccountPath = "gateweb/task/getUserAccount";

    //我的赚钱的配置
    private String settingListPath = "gateweb/task/getSettingList";

    //获取数字钱包数据
    private String userWalletPath = "gateweb/task/getUserWallet";

    //获取用户收入明细
    private String userIncomeDetailPath = "gateweb/task/getUserIncomeDetail";

    //获取任务中心具体信息
    private String taskCenterInfoPath = "gateweb/task/getTaskCenterInfo";

    //提交兑换请求
    private String userExchangeInfoPath = "gateweb/task/getUserExchangeInfo";

    //用户签到
    private String userSignPath = "gateweb/task/userSign";

    //任务完成
    private String taskFinishPath = "gateweb/task/taskFinish";

    //用户新手任务是否完成
    private String userIsNewGoldPath = "gateweb/task/getUserIsNewGold";

    /**
     * Relative route with no separate URL-group comment. It feeds both subscribeRecommendListUrl
     * and subscribeRecommendList, so editing this one string changes both public fields.
     */
    private String subscribeRecommendListPath = "gateweb/usercenter/subscribeRecommendList";

    //获取圈子动态
    private String circleMessagePath = "gateweb/circle/getMessage";

    //增加发布动态
    private String addCircleMessagePath = "gateweb/circle/addMessage";

    //查询圈子新动态数
    private String newMessageCountPath = "gateweb/circle/newMessageCount";

    //查询关注圈子列表
    private String attentionCircleListPath = "gateweb/circle/getAttentionCircleList";

    //查询热门圈子列表
    private String hotCircleListPath = "gateweb/circle/getHotCircleList";

    //圈子创建或更新
    private String saveUpdateCirclePath = "gateweb/circle/saveUpdateCircle";

    //修改用户圈子关系
    private String manageUserStatusPath = "gateweb/circle/manageCircleUserStatus";

    //获取圈子用户列表
    private String circleUserListPath = "gateweb/circle/getCircleUserList";

    //修改用户角色
    private String manageUserRolePath = "gateweb/circle/manageCircleUserRole";

    //互动列表
    private String interactivePath = "gateweb/circle/interactive";

    //获取圈子文章列表
    private String postListPath = "gateweb/circle/getPostList";

    //设置帖子状态 帖子工具
    private String setPostStatePath = "gateweb/circle/setPostState";

    //保存帖子
    private String savePostPath = "gateweb/circle/savePost";

    //上传文件
    private String uploadFilePath = "gateweb/circle/uploadFile";

    //删除某个圈子下面的所有帖子
    private String delPostByCirclePath = "gateweb/circle/delPostByCircleId";

    //查询某篇post 接口
    private String postByIdPath = "gateweb/circle/getPostById";

    //查询圈子信息
    private String circleByIdPath = "gateweb/circle/getCircleById";

    //查询圈子红点
    private String circleRedDotPath = "gateweb/circle/getCircleRedDot";

    //查询用户关注的作者的文章列表
    private String userFollowPostListPath = "gateweb/circle/getUserFollowPostList";

    //获取圈子推荐列表
    private String circleRecommendPath = "gateweb/circle/getCircleRecommend";

    //获取人物中心信息
    private String personCenterInfoPath = "gateweb/circle/getPersonCenterInfo";

    //查询用户发表的文章列表
    private String postListByUserPath = "gateweb/circle/getPostListByUserId";

    //查询聊天消息数
    private String chatMessageCountPath = "gateweb/circle/getChatMessageCount";

    //邀请朋友
    private String inviteFriendPath = "gateweb/circle/inviteFriend";

    //确认邀请好友
    private String confirmInviteFriendPath = "gateweb/circle/confirmInviteFriend";

    //查询邀请好友列表
    private String inviteFriendListPath = "gateweb/circle/inviteFriendList";

    //查询好友列表
    private String friendListPath = "gateweb/circle/getFriendList";

    //查询用户群组列表
    private String groupListPath = "gateweb/circle/getGroupList";

    //删除好友
    private String deleteFriendPath = "gateweb/circle/deleteFriend";

    //创建群组
    private String createChatRoomsPath = "gateweb/circle/createChatRooms";

    //删除群人员
    private String quitGroupPath = "gateweb/circle/quitGroupByUserId";

    //查询群公告
    private String noticePath = "gateweb/circle/getNotice";

    //修改群公告
    private String saveNoticePath = "gateweb/circle/saveNotice";

    //修改群名
    private String updateGroupNamePath = "gateweb/circle/updateGroupNameByGroupId";

    //获取两两用户chatId
    private String personChatIdPath = "gateweb/circle/getPersonChatId";

    //获取群组用户列表
    private String circleGroupUserListPath = "gateweb/circle/getCircleGroupUserList";

    //修改备注名
    private String userRemarkPath = "gateweb/circle/saveUpdateUserRemark";

    //删除群
    private String delGroupPath = "gateweb/circle/delGroupByUserId";

    //添加用户到圈子
    private String addUserToCirclePath = "gateweb/circle/addUserToCircle";

    //获取圈子顶部红点
    private String circleTopRedDotPath = "gateweb/circle/getCircleTopRedDot";

    //查询推荐好友列表
    private String recommendUserListPath = "gateweb/circle/getRecommendUserList";

    //查询推荐帖子列表
    private String recommendPostListPath = "gateweb/circle/recommendPostList";

    //获取所有可调整的圈子
    private String sortUserCirclePathQuery = "gateweb/circle/getSortUserCircle";

    //保存排序好的圈子
    private String sortUserCircleSavePath = "gateweb/circle/sortUserCircle";

    //获取用户缓存ID uid接口地址
    public String gateUidUrl = gateHost + gateUidPath;

    //请求新闻列表，获取新闻推荐
    public String gateInfoListUrl = gateHost + gateInfoListPath;

    //请求新闻详情
    public String gateInfoDetailUrl = gateHost + gateInfoDetailPath;

    //相关文章
    public String gateInfoRelevantUrl = gateHost + gateInfoRelevantPath;

    //获取全部频道
    public String allChannelUrl = gateHost + allChannelPath;

    //获取用户频道
    public String userChannelUrl = gateHost + userChannelPath;

    //获取所有视频频道
    public String allVideoChannelUrl = gateHost + allVideoChannelPath;

    //更新用户频道
    public String updateChannelUrl = gateHost + updateChannelPath;

    //用户点赞 或者踩
    public String userThumbUrl = gateHost + userThumbPath;

    //获取升级接口
    public String upgradeUrl = gateHost + upgradePath;

    //绑定token
    public String bindTokenUrl = gateHost + bindTokenPath;

    //获取广告配置
    public String adConfigUrl = gateHost + adConfigPath;

    //获取评论列表
    public String commentPageUrl = gateHost + commentPagePath;

    //获取追评列表
    public String childCommentPageUrl = gateHost + childCommentPagePath;

    //获取热点评论列表
    public String hotCommentUrl = gateHost + hotCommentPath;

    //添加评论
    public String addCommentUrl = gateHost + addCommentPath;

    //批量更改评论
    public String batchUpdateCommentUrl = gateHost + batchUpdateCommentPath;

    //获取开关配置
    public String switchUrl = gateHost + switchPath;

    //不喜欢
    public String noInterestUrl = gateHost + noInterestPath;

    //评论投票统计
    public String ballotStatisticsUrl = gateHost + ballotStatisticsPath;

    //评论投票
    public String articlePollUrl = gateHost + articlePollPath;

    //兴趣配置
    public String interestConfigUrl = gateHost + interestConfigPath;

    //兴趣
    public String interestUrl = gateHost + interestPath;

    //增量配置
    public String incrConfigUrl = gateHost + incrConfigPath;

    //添加收藏
    public String collectUrl = gateHost + collectPath;

    //取消收藏
    public String cancelCollectUrl = gateHost + cancelCollectPath;

    //批量删除收藏列表
    public String cancelCollectBatchUrl = gateHost + cancelCollectBatchPath;

    //查询收藏列表
    public String collectListUrl = gateHost + collectListPath;

    //用户登录
    public String loginUrl = gateHost + loginPath;

    //用户登出
    public String logoutUrl = gateHost + logoutPath;

    //查询订阅列表（推荐源列表，用户订阅源列表）
    public String subscribeListUrl = gateHost + subscribeListPath;

    //获取订阅源详情
    public String subSourceInfoUrl = gateHost + subSourceInfoPath;

    //获取订阅源内容列表
    public String subSourceContentListUrl = gateHost + subSourceContentListPath;

    //获取漫画详情
    public String cartoonDetailUrl = gateHost + cartoonDetailPath;

    //获取漫画章节列表
    public String cartoonChapterListUrl = gateHost + cartoonChapterListPath;

    //订阅与退定订阅源
    public String subscribeUrl = gateHost + subscribePath;

    //获取天气
    public String weatherUrl = gateHost + weatherPath;

    //用户反馈
    public String feedbackUrl = gateHost + feedbackPath;

    //获取用户反馈列表
    public String feedbackListUrl = gateHost + feedbackListPath;

    //离线推送
    public String offlinePushUrl = gateHost + offlinePushPath;

    //搜索
    public String searchUrl = gateHost + searchPath;

    //热点词
    public String hotWordUrl = gateHost + hotWordPath;

    //圈子推荐列表
    public String circleRecommendUrl = gateHost + circleRecommendPath;

    //订阅源搜索
    public String searchSubscribedUrl = gateHost + searchSubscribedPath;

    //获取积分账户数据
    public String userAccountUrl = gateHost + userAccountPath;

    //我的赚钱的配置
    public String settingListUrl = gateHost + settingListPath;

    //数字钱包数据
    public String userWalletUrl = gateHost + userWalletPath;

    //获取用户收入明细
    public String userIncomeDetailUrl = gateHost + userIncomeDetailPath;

    //获取任务中心具体信息
    public String taskCenterInfoUrl = gateHost + taskCenterInfoPath;

    //提交兑换请求
    public String userExchangeInfoUrl = gateHost + userExchangeInfoPath;

    //用户签到
    public String userSignUrl = gateHost + userSignPath;

    //任务完成
    public String taskFinishUrl = gateHost + taskFinishPath;

    //用户新手任务是否完成
    public String userIsNewGoldUrl = gateHost + userIsNewGoldPath;

    /**
     * Joined to gateHost with no separator, so the result is well formed only if SMART_HOST ends
     * with a slash. For a host written as H/, this gives
     * H/gateweb/usercenter/subscribeRecommendList. The same string is also exposed as
     * subscribeRecommendList in the XZDataAgent group.
     */
    public String subscribeRecommendListUrl = gateHost + subscribeRecommendListPath;

    //获取圈子动态
    public String circleMessageUrl = gateHost + circleMessagePath;

    //增加发布动态
    public String addCircleMessageUrl = gateHost + addCircleMessagePath;

    //查询圈子新动态
    public String newMessageCountUrl = gateHost + newMessageCountPath;

    //查询关注圈子列表
    public String attentionCircleListUrl = gateHost + attentionCircleListPath;

    //查询热门圈子列表
    public String hotCircleListUrl = gateHost + hotCircleListPath;

    //圈子创建或更新
    public String saveUpdateCircleUrl = gateHost + saveUpdateCirclePath;

    //修改用户圈子关系
    public String manageUserStatusUrl = gateHost + manageUserStatusPath;

    //获取圈子用户列表
    public String circleUserListUrl = gateHost + circleUserListPath;

    //修改用户角色
    public String manageUserRoleUrl = gateHost + manageUserRolePath;

    //互动
    public String interactiveUrl = gateHost + interactivePath;

    //获取圈子文章列表
    public String postListUrl = gateHost + postListPath;

    //设置帖子状态 帖子工具
    public String setPostStateUrl = gateHost + setPostStatePath;

    //保存帖子
    public String savePostUrl = gateHost + savePostPath;

    //上传文件
    public String uploadFileUrl = gateHost + uploadFilePath;

    //删除某个圈子下面的所有帖子
    public String delPostByCircleUrl = gateHost + delPostByCirclePath;

    //查询某篇post 接口
    public String postByIdUrl = gateHost + postByIdPath;

    //查询圈子信息
    public String circleByIdUrl = gateHost + circleByIdPath;

    //查询圈子红点
    public String circleRedDotUrl = gateHost + circleRedDotPath;

    //查询用户关注的作者的文章列表
    public String userFollowPostListUrl = gateHost + userFollowPostListPath;

    //获取人物中心信息
    public String personCenterInfoUrl = gateHost + personCenterInfoPath;

    //查询用户发表的文章列表
    public String postListByUserUrl = gateHost + postListByUserPath;

    //查询聊天消息数
    public String chatMessageCountUrl = gateHost + chatMessageCountPath;

    //邀请朋友
    public String inviteFriendUrl = gateHost + inviteFriendPath;

    //确认邀请好友
    public String confirmInviteFriendUrl = gateHost + confirmInviteFriendPath;

    //查询邀请好友列表
    public String inviteFriendListUrl = gateHost + inviteFriendListPath;

    //获取好友列表
    public String friendListUrl = gateHost + friendListPath;

    //获取用户群组列表
    public String groupListUrl = gateHost + groupListPath;

    //删除好友
    public String deleteFriendUrl = gateHost + deleteFriendPath;

    //创建群组
    public String createChatRoomsUrl = gateHost + createChatRoomsPath;

    //删除群人员
    public String quitGroupUrl = gateHost + quitGroupPath;

    //查询群公告
    public String noticeUrl = gateHost + noticePath;

    //修改群公告
    public String saveNoticeUrl = gateHost + saveNoticePath;

    //修改群名
    public String updateGroupNameUrl = gateHost + updateGroupNamePath;

    //获取两两用户chatId
    public String personChatIdUrl = gateHost + personChatIdPath;

    //获取群组用户列表
    public String circleGroupUserListUrl = gateHost + circleGroupUserListPath;

    //修改备注名
    public String userRemarkUrl = gateHost + userRemarkPath;

    //删除群
    public String delGroupUrl = gateHost + delGroupPath;

    //添加用户到圈子
    public String addUserToCircleUrl = gateHost + addUserToCirclePath;

    //获取圈子顶部红点
    public String circleTopRedDotUrl = gateHost + circleTopRedDotPath;

    //查询推荐好友列表
    public String recommendUserListUrl = gateHost + recommendUserListPath;

    //查询推荐帖子列表
    public String recommendPostListUrl = gateHost + recommendPostListPath;

    //获取所有可调整的圈子
    public String getSortUserCircleUrl = gateHost + sortUserCirclePathQuery;

    //保存排序好的圈子
    public String sortUserCircleUrl = gateHost + sortUserCircleSavePath;

    /************ XZDataAgent 接口 *****************/

    //请求新闻列表
    public String flowNews = gateHost + gateInfoListPath;

    //请求新闻详情
    public String newsDetail = gateHost + gateInfoDetailPath;

    //相关文章
    public String scenarioNews = gateHost + gateInfoRelevantPath;

    //获取全部频道
    public String channels = gateHost + allChannelPath;

    //获取用户频道
    public String userChannel = gateHost + userChannelPath;

    //更新用户频道
    public String updateChannel = gateHost + updateChannelPath;

    //获取升级接口
    public String upgrade = gateHost + upgradePath;

    //用户点赞或者踩
    public String userThumb = gateHost + userThumbPath;

    //推送token绑定
    public String bindToken = gateHost + bindTokenPath;

    //获取评论列表
    public String comments = gateHost + commentPagePath;

    //获取回复列表
    public String commentReplies = gateHost + childCommentPagePath;

    //获取广告配置
    public String adConfig = gateHost + adConfigPath;

    //获取开关配置
    public String switchConfig = gateHost + switchPath;

    //增量配置
    public String incrConfig = gateHost + incrConfigPath;

    //不喜欢
    public String noInterest = gateHost + noInterestPath;

    //评论投票统计
    public String ballotStatistics = gateHost + ballotStatisticsPath;

    //评论投票
    public String articlePoll = gateHost + articlePollPath;

    //获取热点评论列表
    public String hotComments = gateHost + hotCommentPath;

    //添加评论
    public String postComment = gateHost + addCommentPath;

    //批量更改评论
    public String updateComments = gateHost + batchUpdateCommentPath;

    //兴趣配置
    public String interestConfig = gateHost + interestConfigPath;

    //兴趣
    public String interests = gateHost + interestPath;

    //添加收藏
    public String markContent = gateHost + collectPath;

    //取消收藏
    public String unmarkContent = gateHost + cancelCollectPath;

    //批量删除收藏列表
    public String unmarkContents = gateHost + cancelCollectBatchPath;

    //查询收藏列表
    public String collectList = gateHost + collectListPath;

    //用户登录
    public String thirdPartyLogin = gateHost + loginPath;

    //用户登出
    public String logout = gateHost + logoutPath;

    //查询订阅列表
    public String subscribeList = gateHost + subscribeListPath;

    //获取订阅源详情
    public String sourceInfo = gateHost + subSourceInfoPath;

    //获取订阅源内容列表
    public String latestNews = gateHost + subSourceContentListPath;

    //订阅与退定订阅源
    public String sourceHandle = gateHost + subscribePath;

    //获取天气
    public String weather = gateHost + weatherPath;

    //用户反馈
    public String feedback = gateHost + feedbackPath;

    //获取用户反馈列表
    public String feedbackList = gateHost + feedbackListPath;

    //离线推送
    public String offlinePush = gateHost + offlinePushPath;

    //搜索
    public String searchNews = gateHost + searchPath;

    //获取热点词
    public String hotWords = gateHost + hotWordPath;

    //查询热门圈子列表
    public String hotCircles = gateHost + hotCircleListPath;

    //订阅源搜索
    public String searchSubscribed = gateHost + searchSubscribedPath;

    //订阅源推荐列表
    public String subscribeRecommendList = gateHost + subscribeRecommendListPath;

    //获取积分账户数据
    public String userAccount = gateHost + userAccountPath;

    //我的赚钱的配置
    public String settingList = gateHost + settingListPath;

    //任务完成
    public String taskFinish = gateHost + taskFinishPath;

    //获取圈子动态
    public String chatHistory = gateHost + circleMessagePath;

    //增加发布动态
    public String sendChatMessage = gateHost + addCircleMessagePath;

    //查询圈子新动态数
    public String newMessageCount = gateHost + newMessageCountPath;

    //查询关注圈子列表
    public String circlePosts = gateHost + attentionCircleListPath;

    //查询热门圈子列表
    public String circleList = gateHost + hotCircleListPath;

    //查询用户关注的作者的文章列表
    public String circleTimeline = gateHost + userFollowPostListPath;

    //查询用户发表的文章列表
    public String userPosts = gateHost + postListByUserPath;

    //圈子创建或更新
    public String saveCircle = gateHost + saveUpdateCirclePath;

    //查询圈子信息
    public String circleInfo = gateHost + circleByIdPath;

    //删除某个圈子下面的所有帖子
    public String delPostByCircle = gateHost + delPostByCirclePath;

    //修改用户圈子关系
    public String circleStatus = gateHost + manageUserStatusPath;

    //获取圈子用户列表
    public String circleMembers = gateHost + circleUserListPath;

    //获取群组用户列表
    public String groupMembers = gateHost + circleGroupUserListPath;

    //互动
    public String corpReport = gateHost + interactivePath;

    //查询圈子红点
    public String circleRedDot = gateHost + circleRedDotPath;

    //邀请朋友
    public String inviteFriend = gateHost + inviteFriendPath;

    //确认邀请好友
    public String confirmInviteFriend = gateHost + confirmInviteFriendPath;

    //删除好友
    public String deleteFriend = gateHost + deleteFriendPath;

    //创建群组
    public String createGroup = gateHost + createChatRoomsPath;

    //删除群
    public String deleteGroup = gateHost + delGroupPath;

    //查询邀请好友列表
    public String inviteFriendList = gateHost + inviteFriendListPath;

    //查询好友列表
    public String friendList = gateHost + friendListPath;

    //查询用户群组列表
    public String groupList = gateHost + groupListPath;

    //修改备注名
    public String userRemark = gateHost + userRemarkPath;

    //查询群公告
    public String notice = gateHost + noticePath;

    //修改群公告
    public String saveNotice = gateHost + saveNoticePath;

    //修改群名
    public String groupName = gateHost + updateGroupNamePath;

    //查询聊天消息数
    public String chatMessageCount = gateHost + chatMessageCountPath;

    //获取人物中心信息
    public String personCenterInfo = gateHost + personCenterInfoPath;

    //添加用户到圈子
    public String addCircleMembers = gateHost + addUserToCirclePath;

    //上传文件
    public String fileUpload = gateHost + uploadFilePath;

    /************ 圈子接口 *****************/

    //获取圈子动态
    public String personMessageUrl = gateHost + circleMessagePath;

    //获取圈子推荐列表
    public String recommendCirclesUrl = gateHost + circleRecommendPath;

    //获取所有可调整的圈子
    public String myCirclesUrl = gateHost + sortUserCirclePathQuery;

    //保存排序好的圈子
    public String saveSortedCirclesUrl = gateHost + sortUserCircleSavePath;

    //查询推荐帖子列表
    public String recommendPostsUrl = gateHost + recommendPostListPath;

    //查询推荐好友列表
    public String recommendUsersUrl = gateHost + recommendUserListPath;

    //修改用户角色
    public String updateMemberRoleUrl = gateHost + manageUserRolePath;

    //删除群人员
    public String removeGroupMemberUrl = gateHost + quitGroupPath;

    //获取圈子文章列表
    public String circlePostTimelineUrl = gateHost + postListPath;

    //获取评论列表
    public String postCommentsUrl = gateHost + commentPagePath;

    //获取热点评论列表
    public String postHotCommentsUrl = gateHost + hotCommentPath;

    //查询某篇post 接口
    public String postDetailUrl = gateHost + postByIdPath;

    //添加评论
    public String commitCommentUrl = gateHost + addCommentPath;

    //设置帖子状态 帖子工具
    public String postStateUrl = gateHost + setPostStatePath;

    //获取人物中心信息
    public String userInfoUrl = gateHost + personCenterInfoPath;

    //保存帖子
    public String publishPostUrl = gateHost + savePostPath;

    //获取圈子顶部红点
    public String topRedDotUrl = gateHost + circleTopRedDotPath;

}
