// Stand-in for the JPush SDK's JPushLocalNotification.
package cn.jpush.android.data;

public class JPushLocalNotification {
    /**
     * This id and the extras are stored but never read by addLocalNotification, unlike the real
     * SDK.
     */
    private long notificationId = 0;
    private String content = null;
    private String title = null;
    private String extras = null;

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }
}
