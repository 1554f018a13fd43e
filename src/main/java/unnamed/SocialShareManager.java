package unnamed;

import com.belvara.nvshen.model.SocialShareModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社会化分享数据管理器
 */
public class SocialShareManager implements JsonRequestCallback {

    private static SocialShareManager instance;

    private Vector<SocialShareModel> shareModels;

    private SocialShareManager() {
        shareModels = new Vector<SocialShareModel>();
    }

    public static SocialShareManager get() {
        if (instance == null) {
            instance = new SocialShareManager();
        }
        return instance;
    }

    /**
     * 异步请求分享数据列表
     */
    public void reuqestAsync() {
        if (shareModels.size() == 0) {
            RequestParams params = new RequestParams();
            params.put("operationType", "querySocialShareList");
            RequestManager.getInstance().requestPost(params, this);
        }
    }

    @Override
    public void requestFinished(RequestParams params, JSONObject json) {
        shareModels.clear();				// 先清空数据

        try {
            JSONArray jsonArr = JsonUtils.getJSONArray(json, "shareList");
            for (int i = 0; i < jsonArr.length(); i++) {
                SocialShareModel model = new SocialShareModel(jsonArr.getJSONObject(i));
                if (model.shareRingUrl == null) model.shareRingUrl = "";
                if (model.shareUserUrl == null) model.shareUserUrl = "";

                shareModels.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        Logger.d_sailor("social share list size: " + shareModels.size());
    }

    @Override
    public void requestFailed(RequestParams params, String error) {
        Logger.d("kestrel", "response sharelist error: " + error);
    }

    /**
     * 生产分享数据的link，ringId或userId
     */
    public void initShareUrl(String userId, String ringId, String videoUrl, String imgUrl) {
        if (shareModels != null) {
            int size = shareModels.size();
            for (int i = 0; i < size; i++) {
                SocialShareModel model = shareModels.get(i);
                model.link = model.shareRingUrl.replace("RINGID", ringId);
                if (userId != null)
                    model.link = model.shareUserUrl.replace("USERID", userId);

                model.videoUrl = videoUrl;
                model.imgUrl = imgUrl;
            }
        }
    }

    /**
     * 得到社会化分享数据列表
     */
    public List<SocialShareModel> getSocialList() {
    	return new ArrayList<SocialShareModel>(shareModels);
    }    
}
