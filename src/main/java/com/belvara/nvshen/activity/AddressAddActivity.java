/*
 * Form for adding a new delivery address or editing one passed in the "address" extra. It chooses
 * the server operation type from that extra, fills linked province, city and district wheels from
 * the area.json asset, and validates the fields on save before posting the address. On success it
 * returns to MineAddressActivity with the mode and the saved address. The chosen region lives in
 * the address object itself: the wheel update methods write state, city and district into it.
 * onCreate's order matters, because loadAddress must set address before loadAreaData reads
 * address.state to preselect the wheels.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.CityModel;
import com.belvara.nvshen.model.DeliveryAddressItem;
import com.belvara.nvshen.model.ProvinceModel;
import com.belvara.nvshen.view.CustomToast;
import com.belvara.nvshen.view.wheelwidget.WheelView;
import com.belvara.nvshen.view.wheelwidget.OnWheelChangedListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.KeyboardUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.JsonUtils;
import unnamed.StringUtils;
import unnamed.DialogUtils;
import unnamed.ArrayWheelAdapter;

/**
 * 新增 / 修改收货地址
 */
public class AddressAddActivity extends BaseActivity implements View.OnClickListener, JsonRequestCallback, OnWheelChangedListener {
    private AddressFormViews formViews = new AddressFormViews();
    /**
     * Never null once loadAddress has run: either the item from the intent or a fresh
     * DeliveryAddressItem.
     */
    private DeliveryAddressItem address;
    /**
     * operationType is sent with the save request; operationMode goes back to MineAddressActivity
     * as the "type" extra.
     */
    private String operationType;
    private String operationMode;

    /**
     * 地区数据
     */
    private String[] provinceNames;
    /**
     * Keyed by name. A later city with the same name in another province replaces the earlier
     * district entry.
     */
    private Map<String, String[]> cityNamesByProvince = new HashMap<String, String[]>();
    private Map<String, String[]> districtNamesByCity = new HashMap<String, String[]>();
    /**
     * Left null unless the address already had a state when the area data loaded; otherwise holds
     * province, city and district indices.
     */
    private int[] selectedPositions; // prov, city, district

    /**
     * 视图组件
     */
    class AddressFormViews {
        EditText nameEdit;
        EditText mobileEdit;
        EditText zipEdit;
        TextView provinceCityText;
        EditText detailEdit;
        WheelView provinceWheel;
        WheelView cityWheel;
        WheelView districtWheel;
        /**
         * True in edit mode or once the region row is tapped; saving is refused while it is false.
         */
        boolean regionChanged; // 地区是否点过
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addressadd_activity);
        initViews();
        loadAddress();
        loadAreaData();
    }

    private void initViews() {
        View back = findViewById(R.id.title_back);
        back.setVisibility(View.VISIBLE);

        Button operationBtn = (Button) findViewById(R.id.title_button);
        operationBtn.setText(R.string.save);
        operationBtn.setVisibility(View.VISIBLE);
        operationBtn.setOnClickListener(this);

        formViews.nameEdit = (EditText) findViewById(R.id.name);
        formViews.mobileEdit = (EditText) findViewById(R.id.mobile);
        formViews.zipEdit = (EditText) findViewById(R.id.code);
        formViews.provinceCityText = (TextView) findViewById(R.id.provicecity);
        formViews.detailEdit = (EditText) findViewById(R.id.detail);

        findViewById(R.id.provicecitylayout).setOnClickListener(this);
        formViews.provinceWheel = (WheelView) findViewById(R.id.id_province);
        formViews.cityWheel = (WheelView) findViewById(R.id.id_city);
        formViews.districtWheel = (WheelView) findViewById(R.id.id_district);
        formViews.provinceWheel.addChangingListener(this);
        formViews.cityWheel.addChangingListener(this);
        formViews.districtWheel.addChangingListener(this);
    }

    /**
     * The local variable shadows the field, which is assigned only at the end of each branch.
     */
    private void loadAddress() {
        TextView title = (TextView) findViewById(R.id.title_text);
        DeliveryAddressItem address = (DeliveryAddressItem) getIntent().getSerializableExtra("address");
        if (address != null) {
            title.setText(R.string.goods_address_edit);
            formViews.nameEdit.setText(address.name);
            formViews.mobileEdit.setText(address.mobile);
            formViews.zipEdit.setText(address.zip);
            formViews.detailEdit.setText(address.address);
            // Shows the saved region only when StringUtils.isNull does not flag the state; the
            // three parts are joined with no separator.
            if (!StringUtils.isNull(address.state)) {
                formViews.provinceCityText.setText(address.state + address.city + address.district);
            }
            this.operationType = "tulum_modifyDeliveryAddress";
            this.operationMode = "update";
            this.address = address;
            // An existing address counts as already having a chosen region, so the save check
            // passes without touching the wheels.
            formViews.regionChanged = true;
        } else {
            title.setText(R.string.goods_address_add);
            this.operationType = "tulum_addDeliveryAddress";
            this.operationMode = "add";
            this.address = new DeliveryAddressItem();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.provicecitylayout:
                // Reveals the wheel panel and hides the soft keyboard so the wheels can be
                // scrolled.
                findViewById(R.id.selectadapter).setVisibility(View.VISIBLE);
                formViews.regionChanged = true;
                KeyboardUtils.hideKeyboard(this);
                break;
            case R.id.title_button:
                // Copies the text fields into address before validating, so the held object keeps
                // the edits even when a check fails.
                address.name = formViews.nameEdit.getText().toString();
                address.mobile = formViews.mobileEdit.getText().toString();
                address.zip = formViews.zipEdit.getText().toString();
                address.address = formViews.detailEdit.getText().toString();
                // Checks run in this order and only the first failure is shown. Mobile must be
                // exactly 11 characters, so "1380013800" (10) gets mobile_input_error2. Zip must
                // be exactly 6 characters, and the detail text must be 5 to 60 characters
                // inclusive, so 4 fails and 60 passes.
                if (StringUtils.isNull(address.name)) {
                    CustomToast.makeText(this, R.string.receiver_empty, Toast.LENGTH_SHORT).show();
                } else if ("null".equalsIgnoreCase(address.name)) {
                    CustomToast.makeText(this, R.string.receiver_empty2, Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isNull(address.mobile)) {
                    CustomToast.makeText(this, R.string.mobile_input_error, Toast.LENGTH_SHORT).show();
                } else if (address.mobile.length() != 11) {
                    CustomToast.makeText(this, R.string.mobile_input_error2, Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isNull(address.zip)) {
                    CustomToast.makeText(this, R.string.code_input_error, Toast.LENGTH_SHORT).show();
                } else if (address.zip.length() != 6) {
                    CustomToast.makeText(this, R.string.code_input_error2, Toast.LENGTH_SHORT).show();
                } else if (!formViews.regionChanged || StringUtils.isNull(address.state)) {
                    CustomToast.makeText(this, R.string.state_input_error, Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isNull(address.address)) {
                    CustomToast.makeText(this, R.string.address_input_error, Toast.LENGTH_SHORT).show();
                } else if (address.address.length() < 5) {
                    CustomToast.makeText(this, R.string.address_input_error2, Toast.LENGTH_SHORT).show();
                } else if (address.address.length() > 60) {
                    CustomToast.makeText(this, R.string.address_input_error3, Toast.LENGTH_SHORT).show();
                } else {
                    // The progress dialog opened here is closed in both requestFinished and
                    // requestFailed.
                    DialogUtils.launchDialogProgress(this);
                    RequestParams params = new RequestParams();
                    params.put("operationType", operationType);
                    params.put("deliveryAddress", address);
                    RequestManager.getInstance().requestPost(params, this);
                }
                break;
        }
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        // Any response reaching this callback is treated as success; the id read from it is stored
        // on address before it is sent back.
        DialogUtils.cancelDialogProgress();
        CustomToast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
        address.deliveryAddressId = JsonUtils.getJSONString(jsonObject, "deliveryAddressId");
        Intent intent = new Intent(this, MineAddressActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MineAddressActivity in
        // the task, so this form and an address detail screen beneath it are closed too.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", operationMode);
        intent.putExtra("address", address);
        startActivity(intent);
        finish();
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        DialogUtils.cancelDialogProgress();
        CustomToast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
    }

    private void loadAreaData() {
        // Try-with-resources closes the asset stream. The loop copies 1024-byte chunks until read
        // returns -1.
        try (InputStream in = getResources().getAssets().open("area.json")) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            while (true) {
                int count = -1;
                if ((count = in.read(data, 0, 1024)) != -1) {
                    outStream.write(data, 0, count);
                } else
                    break;
            }
            // Decodes only after the whole file is buffered, so a multibyte UTF-8 character split
            // across two chunks is still decoded correctly.
            String areaStr = new String(outStream.toByteArray(), "utf-8");
            JSONArray areaJsonArr = new JSONArray(areaStr);
            // Array index equals JSON order, which is also the province wheel position used by
            // updateCities.
            provinceNames = new String[areaJsonArr.length()];
            List<ProvinceModel> proviceList = new ArrayList<ProvinceModel>();
            for (int i = 0; i < areaJsonArr.length(); i++) {
                ProvinceModel provice = new ProvinceModel(areaJsonArr.getJSONObject(i));
                proviceList.add(provice);
                provinceNames[i] = provice.getName();
                List<CityModel> cityList = provice.getCityList();
                String[] cityArr = new String[cityList.size()];
                int j = 0;
                for (CityModel city : cityList) {
                    districtNamesByCity.put(city.getName(), city.getDistrictArr());
                    cityArr[j++] = city.getName();
                }
                cityNamesByProvince.put(provice.getName(), cityArr);
            }
            // On an IOException or JSONException the stack trace is only printed; the wheels never
            // get adapters and provinceNames stays null.
            setInitialPositions(proviceList);
            setupWheels();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setInitialPositions(List<ProvinceModel> proviceList) {
        if (!StringUtils.isNull(address.state)) {
            selectedPositions = findInitialPositions(proviceList);
        }
    }

    /**
     * Linear name searches, one level at a time. A name that is not found leaves that index at 0
     * and gives the next level an empty list, so its index is 0 too. For example, a state matching
     * the third province with an unknown city gives {2, 0, 0}.
     */
    private int[] findInitialPositions(List<ProvinceModel> proviceList) {
        int[] pos = new int[3];
        int position = 0;
        List<CityModel> cityList = new ArrayList<CityModel>();
        for (ProvinceModel provice : proviceList) {
            if (provice.getName().equals(address.state)) {
                cityList = provice.getCityList();
                pos[0] = position;
                break;
            }
            ++position;
        }
        position = 0;
        String[] districtArr = new String[0];
        for (CityModel city : cityList) {
            if (city.getName().equals(address.city)) {
                districtArr = city.getDistrictArr();
                pos[1] = position;
                break;
            }
            ++position;
        }
        position = 0;
        for (String district : districtArr) {
            if (district.equals(address.district)) {
                pos[2] = position;
                break;
            }
            ++position;
        }
        return pos;
    }

    /**
     * Shows 7 rows per wheel. Cities and districts are first built from the province wheel's
     * current item, and the preselected indices are applied only afterwards.
     */
    private void setupWheels() {
        formViews.provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, provinceNames));
        formViews.provinceWheel.setVisibleItems(7);
        formViews.cityWheel.setVisibleItems(7);
        formViews.districtWheel.setVisibleItems(7);
        updateCities();
        updateDistricts();
        if (selectedPositions != null) {
            formViews.provinceWheel.setCurrentItem(selectedPositions[0]);
            formViews.cityWheel.setCurrentItem(selectedPositions[1]);
            formViews.districtWheel.setCurrentItem(selectedPositions[2]);
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == formViews.provinceWheel) {
            updateCities();
        } else if (wheel == formViews.cityWheel) {
            updateDistricts();
        } else if (wheel == formViews.districtWheel) {
            address.district = districtNamesByCity.get(address.city)[newValue];
        }
        formViews.provinceCityText.setText(address.state + address.city + address.district);
    }

    /**
     * Writes the province name into address.state and resets the city wheel to 0. A province with
     * no city entry gets a single empty name, so the wheel is never empty.
     */
    private void updateCities() {
        int pCurrent = formViews.provinceWheel.getCurrentItem();
        address.state = provinceNames[pCurrent];
        String[] cities = cityNamesByProvince.get(address.state);
        if (cities == null) {
            cities = new String[]{""};
        }
        formViews.cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        formViews.cityWheel.setCurrentItem(0);
        updateDistricts();
    }

    private void updateDistricts() {
        int pCurrent = formViews.cityWheel.getCurrentItem();
        // Uses the city wheel's current index into the array stored for the current province.
        address.city = cityNamesByProvince.get(address.state)[pCurrent];
        String[] areas = districtNamesByCity.get(address.city);
        if (areas == null) {
            areas = new String[]{""};
        }
        formViews.districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
        formViews.districtWheel.setCurrentItem(0);
        // The district defaults to the first entry, or the empty fallback when the city has no
        // district list.
        address.district = areas[0];
    }

}
