package unnamed;

/**
 * 闹钟页的播放监听，传给GetupAdapter。
 */
public interface PlayListener extends OnItemEventListener {
}
