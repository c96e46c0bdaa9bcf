/*
 * Shows a paginated list of service workers from a server, filtered by a service category and a
 * sort option and tied to a stored location. onCreate reads the category from the launching
 * intent, then getData requests a page of workers and getService loads the category tree used by
 * the service-type popup. Filter state (pid, sub_pid, the three sort flags and page) lives in
 * fields. Each filter change, location change or pull-to-refresh resets page to 1, sets
 * refreshType and calls getData again, while load-more raises page. getData's callback appends the
 * parsed workers to mWorkerList and either rebuilds or notifies the adapter, depending on
 * refreshType.
 */
package com.velvinia.yanglaobang.worker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.account.AddressSelectActivity;
import com.velvinia.yanglaobang.adapter.WorkerListAdapter;
import com.velvinia.yanglaobang.company.PopupWindowServiceType;
import com.velvinia.yanglaobang.company.SearchActivity;
import com.velvinia.yanglaobang.model.CategoryModel;
import com.velvinia.yanglaobang.model.TypeModel;
import com.velvinia.yanglaobang.model.WorkerModel;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.util.ScreenUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WorkerListActivity extends BaseActivity {

	/**
	 * The view fields below are filled by x.view().inject(this) in onCreate, so they are null
	 * until that call has run.
	 */
	@ViewInject(value = R.id.rvList)
	private RecyclerView mRvWorkerList;

	@ViewInject(value = R.id.tvAddress)

	private TextView mTvAddress;
	@ViewInject(value = R.id.tvServiceType)
	private TextView mTvServiceType;
	@ViewInject(value = R.id.tvIntelligent_sorting)
	private TextView mTvIntelligent_sorting;

	@ViewInject(value = R.id.divider)
	private View mDivider;
	@ViewInject(value = R.id.refreshLayout)
	private RefreshLayout refreshLayout;


	/**
	 * A non-null popup reference means the popup is open: this class sets it to null whenever it
	 * dismisses the popup, and clickEvent and backEvent rely on that to decide between opening and
	 * closing.
	 */
	private PopupWindowServiceType popupWindowServiceType;
	private PopupWindowIntelligentSort popupWindowIntelligentSort;
	/**
	 * Matched against requestCode in onActivityResult.
	 */
	private static final int REQUEST_CODE_PICK_ADDRESS = 0; // 城市选择
	private WorkerListAdapter adapter;
	private String city = ""; //城市信息 province  city  area
	/**
	 * Filled only by getService's success callback and passed to the service-type popup; entries
	 * are appended and never cleared here.
	 */
	private ArrayList<CategoryModel> categoryList = new ArrayList<>();
	/**
	 * 1-based page number sent with every worker request; load-more raises it and every restart
	 * sets it back to 1.
	 */
	public int page = 1;
	/**
	 * Taken from the last worker response; the default of 1 makes load-more report no more data
	 * until a response has set it.
	 */
	private int totalPage = 1;
	/**
	 * Backing list shared with the adapter; it is cleared on pull-to-refresh and when a page-1
	 * response arrives.
	 */
	private List<WorkerModel> mWorkerList = new ArrayList<>();
	private Activity mContext;
	/**
	 * Read asynchronously by getData's callbacks: it decides whether the adapter is rebuilt and
	 * whether a failed request lowers page.
	 */
	private boolean refreshType = true; //true:下啦刷新  false：上拉刷新
	/**
	 * Null means the parameter is left out of the worker request.
	 */
	private String pid = null, sub_pid = null;
	/**
	 * The three sort flags are sent as the strings "true" or "false"; itemsOnClick sets at most
	 * one of them to "true".
	 */
	private String high_star = "false"; //是否是最高评价
	private String limit_sort = "false";//最近距离
	private String max_order = "false";//最多订单
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_list);
		// Injection must come before any use of the view fields below.
		x.view().inject(this);
		mContext = this;
		//初始化地址栏
		if (CommonMethod.getData("addressname", null) != null) {
			mTvAddress.setText(CommonMethod.getData("addressname", null));
		} else {
			mTvAddress.setText("网络出错，请重试");
		}

		//服务项目名字
		if (getIntent() != null && getIntent().getExtras() != null) {
			pid = getIntent().getStringExtra("pid");
			// The intent key "sub_id" is stored in sub_pid and sent as "sub_pid".
			sub_pid = getIntent().getStringExtra("sub_id");
			name = getIntent().getStringExtra("name");
			mTvServiceType.setText(name);
		}
		// Both requests run only when a network is available; otherwise the list stays empty until
		// a pull-to-refresh.
		if (isNetworkAvaliable(this)) {
			getData();
			getService();
		}
		// Listeners are registered whether or not the first requests were sent.
		initData();
	}

	/**
	 * 初始化列表
	 */
	private void initRecyclerView() {
		// Each call builds a new adapter over the same mWorkerList; getData calls this when
		// refreshType is true or no adapter exists.
		LinearLayoutManager manager = new LinearLayoutManager(this);
		mRvWorkerList.setLayoutManager(manager);
		adapter = new WorkerListAdapter(this, mWorkerList);
		adapter.setOnItemClickListener(new WorkerListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(mContext, WorkerDetailActivity.class);
				// The position indexes mWorkerList directly, because the adapter is backed by that
				// list.
				intent.putExtra("id", mWorkerList.get(position).getId());
				startActivity(intent);
			}
		});
		mRvWorkerList.setAdapter(adapter);
	}

	private void initData() {
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				// Both listeners wait 1000 ms before acting.
				refreshLayout.getLayout().postDelayed(new Runnable() {
					@Override
					public void run() {

						refreshType = true;
						page = 1;
						if (mWorkerList.size() > 0) {
							mWorkerList.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							// Dropping the adapter makes getData's callback rebuild it through
							// initRecyclerView.
							adapter = null;
						}
						if (isNetworkAvaliable(mContext)) {
							getData();
						}
						// The refresh indicator is closed as soon as the request has been sent,
						// not when the response arrives.
						refreshLayout.finishRefresh();

						//恢复没有更多数据的原始状态
						refreshLayout.resetNoMoreData();
					}
				}, 1000);
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				refreshLayout.getLayout().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshType = false;
						// Example: with totalPage 3, page 3 stops load-more for good, while page 2
						// is raised to 3 and requested.
						if (page >= totalPage) {
							refreshLayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事
						} else {
							// Page is raised before the request is sent, so getData asks for the
							// next page; offline it stays, and a failed request lowers it again.
							if (isNetworkAvaliable(mContext)) {
								page++;
								getData();
							}
							// Load-more finishes at once, whether or not a request was sent.
							refreshLayout.finishLoadMore();//传入false表示加载失败

						}
					}
				}, 1000);
			}
		});
	}


	/**
	 * 服务项目选择
	 */
	private void showServiceTypeDialog() {
		// 实例化服务项目弹窗
		popupWindowServiceType = new PopupWindowServiceType(this, categoryList, itemsOnClick1);
		// A new popup is built on every open, using categoryList as it stands; if getService has
		// not returned yet, the list may still be empty.
		popupWindowServiceType.setBackgroundDrawable(new ColorDrawable(0x9A000000));
		popupWindowServiceType.setOutsideTouchable(true);
		// On Android 7.0 and above, the height is set to the space below the divider. Example:
		// divider top at 300 with height 2 on a 1920 screen gives 1920 - 302 = 1618.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//7.0以上
			int[] location = new int[2];
			mDivider.getLocationOnScreen(location);

			int y = location[1] + mDivider.getHeight(); //分割线底部的屏幕坐标
			int screenHeight = ScreenUtil.getScreenHeight(mContext);

			popupWindowServiceType.setHeight(screenHeight - y);
		}
		popupWindowServiceType.showAsDropDown(mDivider);


	}

	/**
	 * 服务选择dialog dismiss
	 */
	public void dismissPopupWindowServiceType() {
		try {
			// The dismissal is skipped while the activity is finishing; clearing the reference
			// lets the next tap open a new popup.
			if (popupWindowServiceType != null && popupWindowServiceType.isShowing() && !isFinishing()) {
				popupWindowServiceType.dismiss();
				popupWindowServiceType = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 智能排序选择
	 */
	private void showIntelligentSortDialog() {
		// 实例化智能排序弹窗
		popupWindowIntelligentSort = new PopupWindowIntelligentSort(this, itemsOnClick);
		popupWindowIntelligentSort.setBackgroundDrawable(new ColorDrawable(0x9A000000));
		popupWindowIntelligentSort.setOutsideTouchable(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//7.0以上
			int[] location = new int[2];
			mDivider.getLocationOnScreen(location);

			int y = location[1] + mDivider.getHeight(); //分割线底部的屏幕坐标
			int screenHeight = ScreenUtil.getScreenHeight(mContext);

			popupWindowIntelligentSort.setHeight(screenHeight - y);
		}
		popupWindowIntelligentSort.showAsDropDown(mDivider);


	}

	/**
	 * 智能排序选择dialog dismiss
	 */
	public void dismissPopupWindowIntelligentSort() {
		try {
			if (popupWindowIntelligentSort != null && popupWindowIntelligentSort.isShowing() && !isFinishing()) {
				popupWindowIntelligentSort.dismiss();
				popupWindowIntelligentSort = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 智能排序dialog item
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each option sets the label and the flags, closes the popup, and restarts the list at
			// page 1; unlike pull-to-refresh, no network check is made here.
			switch (v.getId()) {
				case R.id.tvNoLimit://无限制
					mTvIntelligent_sorting.setText(getResources().getString(R.string.intelligent_sorting));
					high_star = "false";
					limit_sort = "false";
					max_order = "false";

					dismissPopupWindowIntelligentSort();
					page = 1;
					refreshType = true;
					getData();
					break;
				case R.id.tvHighestComment: //最高评价用户
					mTvIntelligent_sorting.setText(getResources().getString(R.string.highest_comment));
					high_star = "true";
					limit_sort = "false";
					max_order = "false";

					dismissPopupWindowIntelligentSort();
					page = 1;
					refreshType = true;
					getData();
					break;
				case R.id.tvNearDistance: //最近距离
					mTvIntelligent_sorting.setText(getResources().getString(R.string.near_distance));
					high_star = "false";
					limit_sort = "true";
					max_order = "false";

					dismissPopupWindowIntelligentSort();
					page = 1;
					refreshType = true;
					getData();
					break;
				case R.id.tvOrderMost://订单最多
					mTvIntelligent_sorting.setText(getResources().getString(R.string.order_most));
					high_star = "false";
					limit_sort = "false";
					max_order = "true";

					dismissPopupWindowIntelligentSort();
					page = 1;
					refreshType = true;
					getData();
					break;
			}
		}
	};

	/**
	 * 服务项目dialog item
	 */
	private View.OnClickListener itemsOnClick1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the "no limit" option is handled here; it clears both category ids so that
			// neither is sent.
			switch (v.getId()) {
				case R.id.tvNoLimit:
					pid = null;
					sub_pid = null;
					mTvServiceType.setText(getResources().getString(R.string.service_type));
					dismissPopupWindowServiceType();
					page = 1;
					refreshType = true;
					getData();
					break;

			}
		}

	};

	/**
	 * 从二级分类进入页面后的刷新
	 */
	public void fresh(String name_pid, String id) {
		// Public entry point for choosing a second-level category: it keeps only sub_pid, clears
		// pid, and restarts the list at page 1.
		pid = null;
		sub_pid = id;
		mTvServiceType.setText(name_pid);
		dismissPopupWindowServiceType();
		page = 1;
		refreshType = true;
		getData();
	}

	/**
	 * 返回事件处理
	 */
	private void backEvent() {
		// Back closes an open popup first, with the service-type popup taking priority; only when
		// neither popup is shown does it finish the activity.
		if (popupWindowServiceType != null && popupWindowServiceType.isShowing() && !isFinishing()) {
			popupWindowServiceType.dismiss();
			popupWindowServiceType = null;
		} else if (popupWindowIntelligentSort != null && popupWindowIntelligentSort.isShowing() && !isFinishing()) {
			popupWindowIntelligentSort.dismiss();
			popupWindowIntelligentSort = null;
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to backEvent, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
		}
		return false;
	}

	@Event(value = {R.id.llBack, R.id.llAddress, R.id.llServiceType, R.id.llIntelligent_sorting, R.id.llSearch})
	private void clickEvent(View view) {
		if (!CheckDoubleClickUtil.isDoubleClick()) {
			switch (view.getId()) {
				case R.id.llSearch:  //搜索
					Intent intent2 = new Intent(this, SearchActivity.class);
					startActivity(intent2);
					break;
				case R.id.llBack: //返回
					backEvent();
					break;
				case R.id.llAddress: //地址选择
					Intent intent = new Intent(this, AddressSelectActivity.class);
					startActivityForResult(intent, REQUEST_CODE_PICK_ADDRESS);
					break;
				case R.id.llServiceType: //服务类别
					// The button toggles the popup: an existing popup is closed, otherwise a new
					// one is shown.
					if (popupWindowServiceType != null) {
						popupWindowServiceType.dismiss();
						popupWindowServiceType = null;
					} else {
						showServiceTypeDialog();
					}
					break;
				case R.id.llIntelligent_sorting: //智能排序
					if (popupWindowIntelligentSort != null) {
						popupWindowIntelligentSort.dismiss();
						popupWindowIntelligentSort = null;
					} else {
						showIntelligentSortDialog();
					}
					break;
			}
		}
	}

	/**
	 * 地址选择返回的处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PICK_ADDRESS) {
			// Only a RESULT_OK reply that carries data is used; a cancelled pick leaves location
			// and list unchanged.
			if (resultCode == RESULT_OK && null != data) {
				city = data.getStringExtra("city");
				mTvAddress.setText(data.getStringExtra("name")); //输出城市信息
				CommonMethod.saveData("city", city);
				// getData reads the stored "lat" and "lng", so saving them before the call makes
				// the reload use the new location.
				CommonMethod.saveData("lat", data.getStringExtra("lat"));
				CommonMethod.saveData("lng", data.getStringExtra("lng"));
				page = 1;
				refreshType = true;
				getData();
			}

		}
	}

	/**
	 * 获取服务分类
	 */
	private void getService() {

		try {
			// Every request is signed with an md5 over the app secret, the method name, a fresh
			// random string and a timestamp, and these are also sent in the body.
			randomString = CommonMethod.getRandomString();
			timestamp = CommonMethod.getTimestamp();
			RequestParams params = CommonMethod.getParams(Const.BASEURL);

			params.addBodyParameter("random_str", randomString);
			params.addBodyParameter("timestamp", timestamp);
			params.addBodyParameter("method", "service.cart.list");
			params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "service.cart.list" + randomString + timestamp));
			// Errors and cancellations are ignored, which leaves categoryList as it was.
			x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Code 1 marks success; any other code shows the server's "msg" as a
						// toast.
						if (jsonObject.optInt("code") == 1) {
							jsonObject = jsonObject.optJSONObject("response_data");
							if (!jsonObject.isNull("list")) {
								JSONArray jsonArray = jsonObject.optJSONArray("list");
								if (jsonArray.length() > 0) {
									for (int i = 0, l = jsonArray.length(); i < l; i++) {
										JSONObject tempJsonObject = jsonArray.optJSONObject(i);
										CategoryModel categoryModel = new CategoryModel();
										categoryModel.setName(tempJsonObject.optString("name"));
										// Only the first category is marked as clicked.
										if (i == 0) {
											categoryModel.setClick("true");
										} else {
											categoryModel.setClick("false");
										}
										if (!tempJsonObject.isNull("children")) {
											JSONArray tempJsonArray = tempJsonObject.optJSONArray("children");
											if (tempJsonArray.length() > 0) {
												List<TypeModel> typeList = new ArrayList<>();
												for (int j = 0, k = tempJsonArray.length(); j < k; j++) {
													// tempJsonObject is reused for each child; the
													// parent's name has already been read by this point.
													tempJsonObject = tempJsonArray.optJSONObject(j);
													TypeModel typeModel = new TypeModel();
													typeModel.setId(tempJsonObject.optString("id"));
													typeModel.setName(tempJsonObject.optString("name"));
													typeModel.setImage(tempJsonObject.optString("icon"));
													typeList.add(typeModel);
												}
												categoryModel.setTypeList(typeList);
											}
										}
										// A category without children is still added, just with no
										// type list.
										categoryList.add(categoryModel);
									}
								}
							}

						} else {
							showToast(jsonObject.optString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取工人列表
	 */
	private void getData() {
		try {
			randomString = CommonMethod.getRandomString();
			timestamp = CommonMethod.getTimestamp();
			RequestParams params = CommonMethod.getParams(Const.BASEURL);
			params.addBodyParameter("random_str", randomString);
			params.addBodyParameter("timestamp", timestamp);
			params.addBodyParameter("method", "service.worker.list");
			// Location comes from the stored values that onActivityResult saves.
			params.addBodyParameter("lat", CommonMethod.getData("lat", null));
			params.addBodyParameter("lng", CommonMethod.getData("lng", null));
			if (pid != null) {
				params.addBodyParameter("pid", pid);
			}
			if (sub_pid != null) {
				params.addBodyParameter("sub_pid", sub_pid);
			}
			params.addBodyParameter("high_star", high_star);
			params.addBodyParameter("limit_sort", limit_sort);
			params.addBodyParameter("max_order", max_order);
			// The page is sent as its decimal string, for example "2".
			params.addBodyParameter("page", page + "");
			params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "service.worker.list" + randomString + timestamp));
			x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// Only a failed load-more lowers page. Example: load-more raises page from 2
					// to 3, the request fails, and page goes back to 2 so the next load-more asks
					// for page 3 again.
					if (!refreshType) {
						page--;
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optInt("code") == 1) {
							// A successful page-1 response replaces the old rows and closes the
							// refresh state; this covers filter, sort and location changes, which
							// never clear the list themselves.
							if (mWorkerList.size() > 0 && page == 1) {
								mWorkerList.clear();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								adapter = null;
								refreshLayout.finishRefresh();

								//恢复没有更多数据的原始状态
								refreshLayout.resetNoMoreData();
							}
							jsonObject = jsonObject.optJSONObject("response_data");
							if (!jsonObject.isNull("list")) {
								JSONArray jsonArray = jsonObject.optJSONArray("list");
								// Fields are read with optString, so a missing field becomes an
								// empty string rather than an error.
								for (int i = 0, l = jsonArray.length(); i < l; i++) {
									WorkerModel workerModel = new WorkerModel();
									JSONObject tempJsonObject = jsonArray.optJSONObject(i);
									workerModel.setId(tempJsonObject.optString("uid"));
									workerModel.setPicture(tempJsonObject.optString("photo_profile"));
									workerModel.setName(tempJsonObject.optString("name"));
									workerModel.setDistance(tempJsonObject.optString("limit"));
									workerModel.setServiceLimit(tempJsonObject.optString("service_limit"));
									workerModel.setStar(tempJsonObject.optString("star"));
									workerModel.setOrderNumber(tempJsonObject.optString("order_num"));

									// 技能最多显示前三个
									JSONArray tempJsonArray = tempJsonObject.optJSONArray("cart_name_list");
									// optJSONArray gives null when cart_name_list is absent: such
									// a worker is listed without skills.
									if (tempJsonArray != null && tempJsonArray.length() > 0) {
										List<String> skillList = new ArrayList<>();
										// Example: five skills keep the first three; two skills
										// keep both.
										if (tempJsonArray.length() > 3) {
											for (int j = 0, k = 3; j < k; j++) {
												skillList.add(tempJsonArray.optString(j));
											}
										} else {
											for (int j = 0, k = tempJsonArray.length(); j < k; j++) {
												skillList.add(tempJsonArray.optString(j));

											}
										}

										workerModel.setSkillList(skillList);
									}

									mWorkerList.add(workerModel);
								}
								// totalPage is updated only when "list" is present; a missing
								// "total_page" reads as 0, which makes the next load-more report
								// no more data.
								totalPage = jsonObject.optInt("total_page");
								// The caller sets refreshType before calling getData, and this
								// asynchronous callback reads it. True, or no adapter (set to null
								// by a refresh a load-more overtook), rebuilds the adapter over
								// mWorkerList. Otherwise the existing adapter is notified of
								// appended rows.
								if (refreshType || adapter == null) {
									initRecyclerView();
								} else {
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							// A non-success code leaves the list and the page unchanged and shows
							// the server's message.
							showToast(jsonObject.optString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
