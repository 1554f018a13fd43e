package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvara.nvshen.AppApplication;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 手机号码获取器
 */
public class PhoneNumberFetcher {

    private static PhoneNumberFetcher instance;

    public static PhoneNumberFetcher get() {
        if (instance == null) {
            instance = new PhoneNumberFetcher();
        }
        return instance;
    }

    private PhoneNumberFetcher() {
    }

    /**
     * 获取手机号码
     */
    public void requestMobile() {
        if (isNotOnWifi()) {
            String type = KeyboardUtils2.getProvidersType();
            if (!StringUtils.isNull(type)) {
                Logger.d_sailor("requestMobile type: " + type);
                if (type.equals("0")) {
                    fetchCookies();
                } else if (type.equals("1")) {
                    requestUnicomPhone();
                } else if (type.equals("2")) {
                    requestTelecomPhone();
                }
            }
        }
    }

    /**
     * 获取Cookie
     */
    private void fetchCookies() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String url = "http://wap.10086.cn/index.jsp";
                    HttpGet getMethod = new HttpGet(url);
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse httpResponse = httpClient.execute(getMethod);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
                        String cookieStr = "";
                        for (Cookie cookie : cookies) {
                            cookieStr += cookie.getName() + "=" + cookie.getValue();
                        }
                        if (!StringUtils.isNull(cookieStr)) {
                            fetchPhoneNumber(cookieStr);
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 获取手机号码
     */
    private void fetchPhoneNumber(final String cookie) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String url = "http://wap.10086.cn/getPhoneNum.jsp";
                    HttpGet getMethod = new HttpGet(url);
                    getMethod.addHeader("Cookie", cookie);
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse httpResponse = httpClient.execute(getMethod);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String data = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        int end = data.indexOf(",");
                        if (end > 0) {
                            data = data.substring(0, end);
                            AppApplication appApp = AppApplication.getInstance();
                            Context context = appApp.getApplicationContext();
                            AppPreferences.savePhoneNum(context, data);
                            Logger.d_sailor("requestYidongPhone： " + data);
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 从联通获取手机号
     */
    private void requestUnicomPhone() {
        String url = "http://hao.zj165.com/api/getusermob.ashx";
        HttpGetClient.get().requestGet(url, new GetResultCallback() {

            @Override
            public void onSuccess(String requestUrl, String content) {
                AppApplication appApp = AppApplication.getInstance();
                Context context = appApp.getApplicationContext();
                AppPreferences.savePhoneNum(context, content);
                Logger.d_sailor("handleLiantong： " + content);
            }

            @Override
            public void onFailure(String requestUrl, String errorStr) {
            }
        });
    }

    /**
     * 请求电信页面
     */
    private void requestTelecomPhone() {
        String url = "http://wap.189.cn";
        HttpGetClient.get().requestGet(url, new GetResultCallback() {

            @Override
            public void onSuccess(String requestUrl, String content) {
                Logger.d_sailor("handleDianXin： " + content);
            }

            @Override
            public void onFailure(String requestUrl, String errorStr) {
            }
        });
    }

    /**
     * 是否不在Wifi网络
     */
    private boolean isNotOnWifi() {
        ConnectivityManager connectMgr = (ConnectivityManager) AppApplication.getInstance()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        return mNetworkInfo == null || mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI;
    }
}
