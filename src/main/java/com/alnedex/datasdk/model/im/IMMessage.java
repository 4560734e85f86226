/*
 * Describes one instant message as private fields: sender icon and name, send time, message type,
 * text, and optional video or image payloads. Nested holders describe an image (size, format, full
 * and compressed address) and a video (address, duration and a screenshot held as an ImageFile).
 * Each class overrides toString, and the message prints its payloads through their own toString.
 */
package com.alnedex.datasdk.model.im;

public class IMMessage {
	
	/**
	 * 消息的唯一标识
	 */
	private int msgId;
	
	/**
	 * 用户头像
	 */
	private String icon;
	
	/**
	 * 用户昵称
	 */
	private String userName;
	
	
	/**
	 * 发送时间
	 */
	private long sendTime;
	
	/**
	 * 消息类型
	 */
	private int msgType;
	
	/**
	 * 文本内容
	 */
	private String text;
	
	/**
	 * 视频内容
	 */
	private VideoFile  video;
	
	/**
	 * 图片内容
	 */
	private ImageFile image;

	/**
	 * 信息版本号
	 */
	private int version = 2 ;

	
	@Override
	public String toString() {
		// The video and image payloads print through their own toString, so an absent payload
		// shows as null.
		return "MessageModel{" +
				"msgId=" + msgId +
				", icon='" + icon + '\'' +
				", userName='" + userName + '\'' +
				", sendTime=" + sendTime +
				", msgType=" + msgType +
				", text='" + text + '\'' +
				", video=" + video +
				", image=" + image +
				'}';
	}

	/**
	 * Serves both as the message's own image and as the screenshot inside each video holder.
	 */
	public static class ImageFile{
		
		private int width;
		
		private int height;
		
		private String format;
		
		/**
		 * 原图
		 */
		private String url;
		
		/**
		 * 压缩图地址
		 */
		private String surl;
		
		 
		@Override
		public String toString() {
			return "ImageModel{" +
					"width=" + width +
					", height=" + height +
					", format='" + format + '\'' +
					", url='" + url + '\'' +
					", surl='" + surl + '\'' +
					'}';
		}
	}
	
	/**
	 * Has the same three fields as VideoFile, but the message's video field is typed VideoFile.
	 */
	public static class VideoModelUp {
		
		/**
		 * 视频地址
		 */
		private String url;
		
		/**
		 * 视频时长
		 */
		private int duration;
		
		/**
		 * 视频截图
		 */
		private ImageFile  image;
		
		
		@Override
		public String toString() {
			return "VideoModel{" +
					"url='" + url + '\'' +
					", duration=" + duration +
					", image=" + image +
					'}';
		}
		
	}
	/**
	 * Type of the message's video field; its image field reuses ImageFile for the screenshot.
	 */
	public  static  class  VideoFile{
		/**
		 * 视频地址
		 */
		private String url;
		
		/**
		 * 视频时长
		 */
		private int duration;
		
		/**
		 * 视频截图
		 */
		private ImageFile  image;
		
		
		@Override
		public String toString() {
			return "VideoModel{" +
					"url='" + url + '\'' +
					", duration=" + duration +
					", image=" + image +
					'}';
		}
	}
	
	
}
