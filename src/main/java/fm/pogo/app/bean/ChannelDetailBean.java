package fm.pogo.app.bean;

/**
 * One channel's page: its slides and its sections, in the same shape as the home page.
 */
public class ChannelDetailBean extends HomeBean {
}
