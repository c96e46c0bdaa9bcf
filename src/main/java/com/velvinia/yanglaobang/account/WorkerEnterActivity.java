/*
 * Shows a service worker's profile header and a paged list of their service orders, split across
 * four status tabs. Selecting a tab maps its position to a status code, clears the shared order
 * list and page counter, and calls getData. getData's signed POST appends parsed OrderModel items
 * to mOrderList, then either rebuilds or notifies the adapter. Pull-to-refresh and load-more reuse
 * the same path, with refreshType marking whether the list restarts or grows. The accept and
 * refuse dialogs confirm an action and send it; on success they switch to the tab for the order's
 * new status, which reloads the list.
 */
package com.velvinia.yanglaobang.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.OrderAdapter;
import com.velvinia.yanglaobang.model.OrderModel;
import com.velvinia.yanglaobang.ui.NiceImageView;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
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

public class WorkerEnterActivity extends BaseActivity {
	/**
	 * Held so that anonymous listeners and runnables can pass the activity where a Context is
	 * needed.
	 */
	private WorkerEnterActivity mContext;

	@ViewInject(R.id.tvTitle)
	private TextView mTvTitle;
	@ViewInject(R.id.tlMenu)
	private TabLayout mTlMenu;
	@ViewInject(R.id.refreshLayout)
	private RefreshLayout refreshLayout;
	@ViewInject(R.id.rvOrderList)
	private RecyclerView mRvOrderList;
	@ViewInject(R.id.ivPhoto)
	private NiceImageView mIvPhoto;
	@ViewInject(R.id.name)
	private TextView mName;
	@ViewInject(R.id.ivStar1)
	private ImageView mIvStar1;
	@ViewInject(R.id.ivStar2)
	private ImageView mIvStar2;
	@ViewInject(R.id.ivStar3)
	private ImageView mIvStar3;
	@ViewInject(R.id.ivStar4)
	private ImageView mIvStar4;
	@ViewInject(R.id.ivStar5)
	private ImageView mIvStar5;
	@ViewInject(R.id.serviceNumber)
	private TextView mServiceNumber;

	/**
	 * One-based page currently requested; load-more stops once it reaches totalPage, the value
	 * taken from the last list response.
	 */
	public int page = 1;
	private int totalPage = 1;
	/**
	 * Owned here and handed by reference to OrderAdapter, so clearing or appending to it and then
	 * notifying the adapter updates the visible list.
	 */
	private List<OrderModel> mOrderList = new ArrayList<OrderModel>();
	private OrderAdapter adapter;
	/**
	 * True when the list restarts (first load or pull-to-refresh), false for load-more; getData
	 * uses it to choose between rebuilding and notifying the adapter, and onError uses it to
	 * decide whether to roll back page.
	 */
	private boolean refreshType = true;
	/**
	 * Server status code of the selected tab; the initial "2" matches tab 0, which is selected
	 * when the first tab is added.
	 */
	private String status = "2";
	private AlertDialog alert;
	public static final int CODE_RESULT_REQUEST = 0x41;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_enter);
		// Must run before any @ViewInject field is touched, since those fields stay null until
		// injection.
		x.view().inject(this);
		mTvTitle.setText(getResources().getString(R.string.worker_enter));

		mContext = this;

		// Tab order matters: onTabSelected maps positions 0–3 to status codes, and acceptOrder and
		// refuseOrder select tabs 1 and 2 by index.
		mTlMenu.addTab(mTlMenu.newTab().setText(getString(R.string.waitor_need)));
		mTlMenu.addTab(mTlMenu.newTab().setText(getString(R.string.receive_need)));
		mTlMenu.addTab(mTlMenu.newTab().setText(getString(R.string.refuse_need)));
		mTlMenu.addTab(mTlMenu.newTab().setText(getString(R.string.finish_need)));

		// Added after the tabs exist, so the automatic selection of the first tab does not fire
		// it; the initial load is therefore started explicitly below.
		mTlMenu.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				page = 1;
				if (mOrderList.size() > 0) {
					mOrderList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				
				// Ends any pending refresh and clears the no-more-data state, so load-more works
				// again on the new tab.
				refreshLayout.finishRefresh();
				refreshLayout.resetNoMoreData();
				
				// Position 0 maps to "2", 1 to "3", 2 to "-1", and any other position to "4".
				if (tab.getPosition() == 0) {
					status = "2";
				} else if (tab.getPosition() == 1) {
					status = "3";
				} else if (tab.getPosition() == 2) {
					status = "-1";
				} else {
					status = "4";
				}
				
				getData();
			}
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {}
			
			@Override
			public void onTabReselected(TabLayout.Tab tab) {}
		});

		// When offline, neither the profile nor the list loads until a pull-to-refresh; initData
		// still runs so the refresh listeners are attached.
		if (isNetworkAvaliable(this)) {
			getWorkerData();
			getData();
		}
		
		initData();
	}

	/**
	 * Builds a new adapter around mOrderList each time it is called; getData calls it on
	 * restarting loads or when no adapter exists.
	 */
	private void initRecyclerView() {
		//设置layoutManager 为 LinearLayoutManager
		LinearLayoutManager manager = new LinearLayoutManager(this);
		mRvOrderList.setLayoutManager(manager);

		adapter = new OrderAdapter(this, mOrderList);

		adapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(mContext, CompanyOrderDetailActivity.class);
				// Passes the tapped model to the detail screen; the tab index it may send back is
				// handled in onActivityResult.
				intent.putExtra("orderModel", mOrderList.get(position));
				startActivityForResult(intent, CODE_RESULT_REQUEST);
			}
		});

		mRvOrderList.setAdapter(adapter);
	}

	private void initData() {
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				// The reset and fetch run after a fixed 1000 ms delay on the refresh layout's
				// view.
				refreshLayout.getLayout().postDelayed(new Runnable() {
					public void run() {
						refreshType = true;
						page = 1;
						if(mOrderList.size() > 0)
						{
							mOrderList.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							// Dropping the adapter makes getData build a fresh one when the new
							// data arrives.
							adapter = null;
						}
						if (isNetworkAvaliable(mContext)) {
							getData();
						}
						// The request is asynchronous, so the refresh indicator is closed as soon
						// as the request is sent, not when data returns.
						refreshLayout.finishRefresh();
						refreshLayout.resetNoMoreData();
					}
				}, 1000);
			}
		});

		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				refreshLayout.getLayout().postDelayed(new Runnable() {
					public void run() {
						refreshType = false;
						// For example, page 3 with totalPage 3 shows no-more-data, while page 2
						// with totalPage 3 requests page 3.
						if (page >= totalPage) {
							refreshLayout.finishLoadMoreWithNoMoreData();
						} else {
							if (isNetworkAvaliable(mContext)) {
								// The page is advanced only when a request is actually sent; a
								// failed request rolls it back in onError.
								page += 1;
								getData();
							}
							refreshLayout.finishLoadMore();
						}
					}
				}, 1000);
			}
		});
	}

	private void backEvent() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity; the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
		}

		return false;
	}

	@Event(value = {R.id.llBack}, type = View.OnClickListener.class)
	private void clickEvent(View view) {
		// Taps that CheckDoubleClickUtil reports as double clicks are ignored.
		if (!CheckDoubleClickUtil.isDoubleClick()) {
			switch (view.getId()) {
				case R.id.llBack:
					backEvent();
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
					case CODE_RESULT_REQUEST:
						// Defaults to tab 1 when no index is returned. Selecting another tab
						// reloads it through onTabSelected, but selecting the tab that is already
						// selected only fires onTabReselected, so nothing reloads. A null data or
						// an index with no tab throws, and the catch below prints it.
						int index = data.getIntExtra("index", 1);
						mTlMenu.getTabAt(index).select();
						break;
					default:
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refuseOrderDialog(final String order_sn) {
		try {
			if (!isFinishing()) {
				// The alert field is shared with acceptOrderDialog, so it only holds the most
				// recently opened dialog.
				alert = new AlertDialog.Builder(this, R.style.fullScreenDialog).create();
				// Shown before the window content is set, because AlertDialog installs its own
				// layout when it is first shown, which would replace content set earlier.
				alert.show();
				alert.setCanceledOnTouchOutside(false);
				CommonMethod.setAlterdialogWindowAlpha(alert.getWindow());
				alert.getWindow().setContentView(R.layout.loginout_account_dialog);
				Button btnOK = (Button) alert.getWindow().findViewById(R.id.btnOk);
				TextView tvTip = (TextView) alert.getWindow().findViewById(R.id.tvTip);
				tvTip.setText(getString(R.string.refuse_order_tip));
				Button btnCancel = (Button) alert.getWindow().findViewById(R.id.btnCancel);

				btnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing alert after dismiss keeps a second tap from dismissing it
						// again.
						if ((!isFinishing() && alert != null)) {
							alert.dismiss();
							alert = null;
						}

						refuseOrder(order_sn);
					}
				});

				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ((!isFinishing() && alert != null)) {
							alert.dismiss();
							alert = null;
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same dialog layout and flow as refuseOrderDialog, with the accept tip and acceptOrder as the
	 * confirmed action.
	 */
	public void acceptOrderDialog(final String order_sn) {
		try {
			if (!isFinishing()) {
				alert = new AlertDialog.Builder(this, R.style.fullScreenDialog).create();
				alert.show();
				alert.setCanceledOnTouchOutside(false);
				CommonMethod.setAlterdialogWindowAlpha(alert.getWindow());
				alert.getWindow().setContentView(R.layout.loginout_account_dialog);
				Button btnOK = (Button) alert.getWindow().findViewById(R.id.btnOk);
				TextView tvTip = (TextView) alert.getWindow().findViewById(R.id.tvTip);
				tvTip.setText(getString(R.string.accept_order_tip));
				Button btnCancel = (Button) alert.getWindow().findViewById(R.id.btnCancel);

				btnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ((!isFinishing() && alert != null)) {
							alert.dismiss();
							alert = null;
						}

						acceptOrder(order_sn);
					}
				});

				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ((!isFinishing() && alert != null)) {
							alert.dismiss();
							alert = null;
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getData() {
		try {
			randomString = CommonMethod.getRandomString();
			timestamp = CommonMethod.getTimestamp();
			RequestParams params = CommonMethod.getParams(Const.BASEURL);

			params.addBodyParameter("random_str", randomString);
			params.addBodyParameter("timestamp", timestamp);
			params.addBodyParameter("method", "staff.service.order.list");
			// Captures the status this request was made for, so the response can be checked
			// against the tab selected when it arrives.
			final String listStatus = status;
			params.addBodyParameter("status", status);
			params.addBodyParameter("page", "" + page);
			// The signature is the MD5 of a fixed key, the method name, the random string and the
			// timestamp; every request in this activity builds it the same way.
			params.addBodyParameter("sign", CommonMethod.md5("YOUR_SIGN_KEY" + "staff.service.order.list" + randomString + timestamp));

			x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					try {
						// 已切换到其他标签时，丢弃旧状态的订单
						if (!listStatus.equals(status)) {
							return;
						}
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optInt("code") == 1) {
							jsonObject = jsonObject.optJSONObject("response_data");
							// When list is null, nothing is appended and neither totalPage nor the
							// adapter changes.
							if (!jsonObject.isNull("list")) {
								JSONArray jsonArray = jsonObject.optJSONArray("list");
								int length = jsonArray.length();

								for (int i = 0; i < length; i++) {
									OrderModel orderModel = new OrderModel();
									JSONObject tempJsonObject = jsonArray.optJSONObject(i);
									// optString yields an empty string for missing keys, so a
									// partial item still produces a model.
									orderModel.setId(tempJsonObject.optString("service_uid"));
									orderModel.setPicture(tempJsonObject.optString("cart_photo"));
									orderModel.setBroadcastTime(tempJsonObject.optString("create_time"));
									orderModel.setService(tempJsonObject.optString("service_name"));
									orderModel.setServiceDate(tempJsonObject.optString("service_time"));
									orderModel.setServiceTime(tempJsonObject.optString("between"));
									orderModel.setOrderType(tempJsonObject.optString("order_type"));
									orderModel.setPriceType(tempJsonObject.optString("type"));
									orderModel.setPrice(tempJsonObject.optString("amount"));
									orderModel.setStatus(tempJsonObject.optString("status"));
									orderModel.setOrderNumber(tempJsonObject.optString("order_sn"));
									orderModel.setName(tempJsonObject.optString("name"));
									orderModel.setPhone(tempJsonObject.optString("mobile"));
									orderModel.setAddress(tempJsonObject.optString("address"));
									orderModel.setUnit(tempJsonObject.optString("unit"));
									orderModel.setCash_status(tempJsonObject.optString("dcash_status"));

									mOrderList.add(orderModel);
								}

								// A missing total_page gives 0, which makes the next load-more
								// report no more data.
								totalPage = jsonObject.optInt("total_page");

								// Restarting loads rebuild the adapter, and load-more only
								// notifies it. Tab selection does not reset refreshType, so after
								// a load-more a tab switch also just notifies when an adapter
								// exists.
								if (refreshType || adapter == null) {
									initRecyclerView();
								} else {
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							showToast(jsonObject.optString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// For example, if loading page 3 fails, page returns to 2 so the next
					// load-more retries page 3.
					if (!refreshType) {
						page -= 1;
					}
					showToast(getString(R.string.network_error));
				}

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the profile header: photo, name, star rating and service count. Failures are silent
	 * apart from printed exceptions.
	 */
	private void getWorkerData() {
		try {
			randomString = CommonMethod.getRandomString();
			timestamp = CommonMethod.getTimestamp();
			RequestParams params = CommonMethod.getParams(Const.BASEURL);

			params.addBodyParameter("random_str", randomString);
			params.addBodyParameter("timestamp", timestamp);
			params.addBodyParameter("method", "service.order.service.info");
			params.addBodyParameter("sign", CommonMethod.md5("YOUR_SIGN_KEY" + "service.order.service.info" + randomString + timestamp));

			x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optInt("code") == 1) {
							jsonObject = jsonObject.optJSONObject("response_data");

							Glide.with(mContext).load(jsonObject.optString("logo")).into(mIvPhoto);
							mName.setText(jsonObject.optString("name"));

							// A missing or non-numeric star throws NumberFormatException, which is
							// caught below; the photo and name are already set by then, but the
							// stars and count are not.
							double star = Double.parseDouble(jsonObject.optString("star"));

							// Hides the stars above the whole part of the rating. For example, 3.5
							// hides stars 4 and 5 so three show, any value under 2 leaves only
							// star 1, and 5 or more leaves all five. Stars are only hidden, never
							// shown again.
							if (star < 2) {
								mIvStar2.setVisibility(View.GONE);
								mIvStar3.setVisibility(View.GONE);
								mIvStar4.setVisibility(View.GONE);
								mIvStar5.setVisibility(View.GONE);
							} else if (star < 3) {
								mIvStar3.setVisibility(View.GONE);
								mIvStar4.setVisibility(View.GONE);
								mIvStar5.setVisibility(View.GONE);
							} else if (star < 4) {
								mIvStar4.setVisibility(View.GONE);
								mIvStar5.setVisibility(View.GONE);
							} else if (star < 5) {
								mIvStar5.setVisibility(View.GONE);
							}

							// Wraps the order count in the service-count label.
							mServiceNumber.setText("累计服务"+jsonObject.optString("order_num")+"次");
						} else {
							showToast(jsonObject.optString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {

				}

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success it selects tab 2, which loads the "-1" orders through onTabSelected unless that
	 * tab is already selected.
	 */
	private void refuseOrder(String order_sn) {
		try {
			randomString = CommonMethod.getRandomString();
			timestamp = CommonMethod.getTimestamp();
			RequestParams params = CommonMethod.getParams(Const.BASEURL);

			params.addBodyParameter("random_str", randomString);
			params.addBodyParameter("timestamp", timestamp);
			params.addBodyParameter("method", "service.order.reject");
			params.addBodyParameter("order_sn", order_sn);
			params.addBodyParameter("sign", CommonMethod.md5("YOUR_SIGN_KEY" + "service.order.reject" + randomString + timestamp));

			x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optInt("code") == 1) {
							showToast("您已拒绝此订单");
							mTlMenu.getTabAt(2).select();
						}
						else {
							showToast(jsonObject.optString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {

				}

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success it selects tab 1, which loads the "3" orders through onTabSelected unless that
	 * tab is already selected.
	 */
	private void acceptOrder(String order_sn) {
		try {
			randomString = CommonMethod.getRandomString();
			timestamp = CommonMethod.getTimestamp();
			RequestParams params = CommonMethod.getParams(Const.BASEURL);

			params.addBodyParameter("random_str", randomString);
			params.addBodyParameter("timestamp", timestamp);
			params.addBodyParameter("method", "service.order.accept");
			params.addBodyParameter("order_sn", order_sn);
			params.addBodyParameter("sign", CommonMethod.md5("YOUR_SIGN_KEY" + "service.order.accept" + randomString + timestamp));

			x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optInt("code") == 1) {
							showToast("您已接受此订单");
							mTlMenu.getTabAt(1).select();
						}
						else {
							showToast(jsonObject.optString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {

				}

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
