/*
 * Caches the server's type configuration and reads it back as TypeBean objects. getSystemParmes
 * fetches the config and stores the raw data string under type_config in the app's shared
 * preferences. getSystemParames parses that stored string, and get picks out one entry by type, so
 * readers see only what the last successful fetch stored.
 */
package com.obnezo.cdhelp.util;

import android.text.TextUtils;

import com.obnezo.cdhelp.MyApplication;
import com.obnezo.cdhelp.bean.TypeBean;
import com.zj.public_lib.utils.JsonUtil;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

/** 系统参数工具类 */
public class SystemUtil {


	public static void getSystemParmes(){
		Okhttp.get(false, UrlConstant.GET_CONFIG_URL, null, new Okhttp.CallBac() {
			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject response_json = new JSONObject(response);
					String data = response_json.optString("data");
					boolean successed = response_json.optBoolean("successed");
					// Stored only when the server reports success with non-empty data, so a failed
					// request keeps the previous cache.
					if(successed&&!TextUtils.isEmpty(data)) {
						MyApplication.sp.edit().putString("type_config", data).commit();
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onError(Call call, Exception e, String state, int id) {}

			@Override
			public void onNoNetwork(String state) {}
		});
	}

	/**
	 * 获取系统参数
	 */
	public static ArrayList<TypeBean> getSystemParames(String tag) {
		ArrayList<TypeBean> beans = new ArrayList<>();
		if (!TextUtils.isEmpty(tag)) {
			String params_result = null;
			// Only the type_config tag is read; any other tag yields an empty list.
			if (tag.equals("type_config")) {
				params_result = MyApplication.sp.getString("type_config", "");
			}

			if (!TextUtils.isEmpty(params_result)) {
				try {
					// A parse error is only printed, and the method returns an empty list.
					ArrayList<TypeBean> newbeans = JsonUtil.json2beans(params_result, TypeBean.class);
					if (beans != null) {
						beans.addAll(newbeans);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return beans;
	}


	public static TypeBean get(String tag , String type){
		ArrayList<TypeBean> systemParames = SystemUtil.getSystemParames(tag);
		if(systemParames!=null&&systemParames.size()>0){
			for (int i = 0; i < systemParames.size(); i++) {
				TypeBean bean = systemParames.get(i);
				// The first match wins, and with no match a new empty TypeBean is returned rather
				// than null.
				if(bean.getType().equals(type)){
					return bean;
				}
			}
		}
		return new TypeBean();
	}


}
