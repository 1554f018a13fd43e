package unnamed;

import com.belvara.nvshen.model.RingModel;

/**
 * 列表项事件：播放铃音。
 */
public interface OnItemEventListener {
    void onPlay(RingModel ring);
}
