/*
 * Lets the user pick a province and then a school from two dropdowns filled by server queries, and
 * submits the chosen school. Creation asks for the province list. Its reply fills the province
 * dropdown, preselects the province passed in the launching intent and chains a school query for
 * it. That reply in turn fills and preselects the school dropdown. Both queries and the submit
 * share one callback, which tells them apart by the operationType parameter. selectedProvince and
 * selectedSchool hold the current choice, and a successful submit returns the school name and
 * province to the caller and closes the screen.
 */
package com.belvara.nvshen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.SchoolItem;
import com.belvara.nvshen.view.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.DialogUtils;
import unnamed.SimpleArrayAdapter;

/**
 * 编辑学校
 */
public class MineSchoolActivity extends BaseActivity implements
        JsonRequestCallback {

    private Context context;
    private Spinner schoolSpinner;
    private Spinner provinceSpinner;

    private SimpleArrayAdapter<SchoolItem> schoolAdapter;
    private SimpleArrayAdapter<String> provinceAdapter;

    /**
     * Starts as an empty string rather than null because requestFinished calls equals on it; it
     * names the province whose school list is currently wanted.
     */
    private String selectedProvince = "";
    /**
     * Stays null until a school reply or a dropdown selection sets it, and onRightClick refuses to
     * submit while it is null or has no number.
     */
    private SchoolItem selectedSchool;

    /**
     * Name and province handed in through the intent; the reply handlers use them to preselect
     * matching entries and fall back to the first entry when nothing matches.
     */
    private String initialSchool;
    private String initialProvince;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_school); 
        context = this;
        View back = findViewById(R.id.title_back);
        back.setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setText("填写学校");
        Button changebtn = (Button) findViewById(R.id.title_button);
        changebtn.setVisibility(View.VISIBLE);

        schoolSpinner = (Spinner) findViewById(R.id.search_school);
        provinceSpinner = (Spinner) findViewById(R.id.search_provice);
        schoolAdapter = new SimpleArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line);
        schoolSpinner.setAdapter(schoolAdapter);

        provinceAdapter = new SimpleArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line);
        provinceSpinner.setAdapter(provinceAdapter);

        // The province reply itself triggers a school query, so the whole chain starts from this
        // call.
        queryProvinces();

        initialSchool = getIntent().getStringExtra("school");
        initialProvince = getIntent().getStringExtra("province");
        if (!TextUtils.isEmpty(initialProvince)
                && !TextUtils.isEmpty(initialSchool)) {
            // This early query carries the intent's province, but requestFinished drops its reply
            // unless selectedProvince already equals that province when the reply arrives.
            querySchools(initialProvince);
        }

        provinceSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View selectedView, int position, long id) {
                        String provice = (String) provinceSpinner
                                .getItemAtPosition(position);
                        // Re-queries only on a real change: after a province reply, the
                        // programmatic selection already matches selectedProvince, so it does not
                        // fire a second school query.
                        if (!provice.equals(selectedProvince)) {
                            querySchools(provice);
                        }
                        selectedProvince = provice;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        schoolSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View selectedView, int position, long id) {
                        // A user selection overwrites the school that the reply handler
                        // preselected.
                        selectedSchool = (SchoolItem) schoolSpinner
                                .getItemAtPosition(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    private void queryProvinces() {
        DialogUtils.launchDialogProgress(MineSchoolActivity.this);

        RequestParams params = new RequestParams();
        params.put("operationType", "fiji_queryProvince");
        RequestManager.getInstance().requestPost(params, this);
    }

    private void querySchools(String province) {
        DialogUtils.launchDialogProgress(MineSchoolActivity.this);

        RequestParams params = new RequestParams();
        params.put("operationType", "fiji_querySchool");
        params.put("province", province);
        RequestManager.getInstance().requestPost(params, this);
    }

    /**
     * 点击了标题栏右侧按钮，提交选中的学校
     * 
     * */
    @Override
    public void onRightClick(View view) {
        // no is the value sent to the server, so an item without it counts as no choice.
        if (selectedSchool == null || TextUtils.isEmpty(selectedSchool.no)) {
            Toast.makeText(context, "请选择学校喔", Toast.LENGTH_SHORT).show();
            return;
        }

        DialogUtils.launchDialogProgress(MineSchoolActivity.this);
        RequestParams params = new RequestParams();
        params.put("operationType", "fiji_updateSchool");
        params.put("schoolNo", selectedSchool.no);
        // The reply comes back to requestFinished under fiji_updateSchool.
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        // Drops a school list for a province that is no longer selected. For example, if the user
        // picks A and then B quickly, A's late reply is ignored and only B's fills the dropdown.
        // The progress dialog is left open for the matching reply to close.
        if ("fiji_querySchool".equals(requestParams.get("operationType"))
                && !selectedProvince.equals(requestParams.get("province"))) {
            return;
        }
        DialogUtils.cancelDialogProgress();
        String operationType = (String) requestParams.get("operationType");
        if ("fiji_queryProvince".equals(operationType)) {
            JSONArray provinceList = JsonUtils.getJSONArray(jsonObject, "provinceList");
            if (null != provinceList && provinceList.length() > 0) {
                // set provinces to spinner
                List<String> provices = new ArrayList<>();
                int count = provinceList.length();
                for (int i = 0; i < count; i++) {
                    String provice = JsonUtils.getString(provinceList, i);
                    if (!TextUtils.isEmpty(provice)) {
                        provices.add(provice);
                    }
                }

                provinceAdapter.clear();
                provinceAdapter.addAll(provices);
                provinceSpinner.setSelection(0); // 手动设置下初始位置
                // Defaults to the first province; the loop below replaces it with the intent's
                // province when one matches, and the last match wins.
                selectedProvince = provices.get(0);
                for (int j = 0; j < provices.size(); j++) { // 设置到当前选中的省份上
                    if (initialProvince != null
                            && initialProvince.equals(provices.get(j))
                            && provinceSpinner.getCount() >= j) {
                        provinceSpinner.setSelection(j);
                        // 初始化要查询的省市
                        selectedProvince = provices.get(j);
                    }
                }
                // Chains the school query for whichever province ended up selected, so the school
                // dropdown follows the province list.
                querySchools(selectedProvince); // 去查询
            } else {
                Toast.makeText(context, "没有省市信息", Toast.LENGTH_SHORT).show();
            }
        } else if ("fiji_querySchool".equals(operationType)) {
            JSONArray schoolList = JsonUtils.getJSONArray(jsonObject, "schoolList");
            if (null != schoolList && schoolList.length() > 0) {
                // set schools to spinner
                List<SchoolItem> schools = new ArrayList<>();
                int count = schoolList.length();
                for (int i = 0; i < count; i++) {
                    JSONObject schoolObj = JsonUtils.getJSONObject(schoolList, i);
                    if (null != schoolObj) {
                        schools.add(new SchoolItem(schoolObj));
                    }
                }

                schoolAdapter.clear();
                schoolAdapter.addAll(schools);
                schoolSpinner.setSelection(0);
                // Same preselection rule as for provinces: the first school is the default,
                // replaced by the one whose name equals initialSchool.
                selectedSchool = schools.get(0);
                for (int j = 0; j < schools.size(); j++) {
                    if (initialSchool != null
                            && initialSchool.equals(schools.get(j).name)
                            && schoolSpinner.getCount() >= j) {
                        schoolSpinner.setSelection(j);
                        // 初始化选中的学校
                        selectedSchool = schools.get(j);
                    }
                }
            } else {
                // Clears the old list and the old choice so that a school from the previous
                // province cannot be submitted.
                schoolAdapter.clear();
                selectedSchool = null;
                Toast.makeText(context, "没有学校信息", Toast.LENGTH_SHORT).show();
            }
        } else if ("fiji_updateSchool".equals(operationType)) {
            Intent data = new Intent();
            // The result carries the school name rather than its number. With no named school, the
            // caller still gets RESULT_OK, just without extras.
            if (null != selectedSchool && !TextUtils.isEmpty(selectedSchool.name)) {
                data.putExtra("school", selectedSchool.name);
                data.putExtra("provice", selectedProvince);
            }
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        DialogUtils.cancelDialogProgress();
        // Any failed query or submit ends here, and the screen stays open with its current
        // choices.
        CustomToast.makeText(context, TextUtils.isEmpty(errorStr) ? "出错了" : errorStr, Toast.LENGTH_SHORT).show();
    }

}
