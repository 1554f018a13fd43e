/*
 * Builds a fixed-content gift-list page. getData echoes the operation type and page number and
 * fills giftList with one item per requested page size. buildGiftItem assembles each item from
 * three fixed sub-objects for the user, the shipment and the goods. Every item has the same
 * content, and a JSONException leaves whatever was already written in place.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftListJsonBuilder {
    public JSONObject getData(String operationType, String pageNo, String pageSize) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operationType", operationType);
            jsonObject.put("pageNo",pageNo);



            JSONArray giftListJsonArray = new JSONArray();
            // pageSize is parsed here but never echoed into the result; a parsed value of 0 or
            // less gives an empty giftList.
            int pageSizeInt = StringUtils.toInt(pageSize);
            for (int i=0;i<pageSizeInt;i++) {
                JSONObject giftItem = buildGiftItem();
                giftListJsonArray.put(giftItem);
            }
            jsonObject.put("giftList",giftListJsonArray);

        } catch (JSONException e) {

        }
        return jsonObject;
    }

    /**
     * Each call makes new user, express and goods objects, so no two items share a JSONObject
     * instance.
     */
    private JSONObject buildGiftItem() {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject userProfile = getUserProfile();
            jsonObject.put("user", userProfile);

            JSONObject express = getExpress();
            jsonObject.put("express",express);

            JSONObject goods = getGoods();
            jsonObject.put("goods",goods);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Every goods field, including numeric-looking ones such as price and jfPoint, is stored as a
     * string.
     */
    public JSONObject getGoods() {
        JSONObject goodsJson = new JSONObject();
        try {
            goodsJson.put("desc","全饰爱发饰韩国发饰纯色大蝴蝶发卡");
            goodsJson.put("goodsId","1111");
            goodsJson.put("imageUrl","http://img03.taobaocdn.com/bao/uploaded/i3/TB1JYmLHXXXXXbXXFXXXXXXXXXX_!!0-item_pic.jpg");
            goodsJson.put("jfPoint","1");
            goodsJson.put("name","蓝牙音箱");
            goodsJson.put("price", "30");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return goodsJson;
    }

    public JSONObject getExpress() {
        JSONObject expressJson = new JSONObject();
        try {
            expressJson.put("company","ASUS");
            // expressNo and status are empty strings, so only company carries a value.
            expressJson.put("expressNo","");
            expressJson.put("status","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return expressJson;
    }

    /**
     * Numeric profile fields such as age and followersNo are strings. A JSONException here is
     * dropped without output, unlike in getGoods and getExpress, which print the stack trace.
     */
    public JSONObject getUserProfile() {
        JSONObject profileJSON = new JSONObject();
        try {
            profileJSON.put("avatar","http://images.example/0114112562dce77977cc4e24a089208d59f5bce5.png@1c_1e_250h_250w.png");
            profileJSON.put("activeTime","2014-05-04");
            profileJSON.put("age","23");
            profileJSON.put("audioIntro","");
            profileJSON.put("beLikedNo","23");
            profileJSON.put("distance","256km");
            profileJSON.put("followersNo","256");
            profileJSON.put("gender","f");
            profileJSON.put("getupTime","");
            profileJSON.put("level","4");
            profileJSON.put("nick","我是谁");
            profileJSON.put("signature", "这家伙太懒了，我是一个大懒虫");
            profileJSON.put("starSign","摩羯座");
            profileJSON.put("videoIntro","211");
            profileJSON.put("wakeupNo","1000");
            profileJSON.put("nsId","32323323");
        } catch (JSONException e) {
        }

        return profileJSON;
    }


}
