/*
 * Lists saved withdrawal addresses for one coin and returns the address the user taps to the
 * calling screen. Addresses are fetched through BTAccount by coin code plus a chain group derived
 * from coin_flag. Each fetch clears and refills one shared addresses list, which is handed to the
 * adapter with the preselected address and an edit flag. The Edit and Complete buttons toggle edit
 * mode. Deletions, a coin picked in SelectCoinActivity and address changes reported by
 * LogicAddress all trigger a reload. The activity registers with LogicAddress in onCreate and
 * unregisters in onDestroy, so those two calls must stay paired.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.WithdrawAddress;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.ui.adapter.WithdrawAddressAdapter;
import com.mellenia.oem.uilogic.LogicAddress;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.bumptech.glide.Glide;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.uilogic.LogicLoadAnimation;
import com.seldenix.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the adapter's row listener for select and delete, and as a LogicAddress listener, so
 * reloads can come from the list rows or from other screens.
 */
public class AddressManagerActivity extends SwipeBaseActivity
    implements WithdrawAddressAdapter.OnWithdrawAddressClickedListener, LogicAddress.IAddressListener {
  private RecyclerView recyclerView;
  private ImageView backButton, noResultIcon;
  private TextView editButton, completeButton, noResultText, coinNameText;
  private RelativeLayout selectCoinLayout;
  private ImageView coinIcon;

  private WithdrawAddressAdapter adapter;

  private Button addAddressButton;

  private LinearLayoutManager layoutManager;
  /**
   * Updated on every scroll with the index of the last visible row, and compared with the item
   * count when scrolling stops.
   */
  private int lastVisiblePosition = 0;

  /**
   * Identifies results coming back from SelectCoinActivity in onActivityResult.
   */
  private static final int selectCoinRequestCode = 101;

  private SpotCoin spotCoin;
  private String coinCode;
  private int coinFlag;
  /**
   * Stays null until the first load finishes. After that the same list instance is cleared and
   * refilled rather than replaced.
   */
  private List<WithdrawAddress> addresses;
  /**
   * Address passed in by the caller to show as already chosen. It is handed to the adapter on
   * every setData call.
   */
  private String checkedAddress;
  private LogicLoadAnimation loadAnimation = new LogicLoadAnimation();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_address_manager);
    try {
      // coin_flag defaults to -1 when absent, and getCoinGroup then treats USDT as the TRX chain.
      coinCode = getIntent().getStringExtra("coin_code");
      checkedAddress = getIntent().getStringExtra("checked_address");
      coinFlag = getIntent().getIntExtra("coin_flag", -1);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Must be matched by removeListener in onDestroy.
    LogicAddress.getInstance().addListener(this);
    initViews();
  }

  @Override public void initViews() {
    super.initViews();
    backButton = (ImageView) findViewById(R.id.iv_back);
    noResultIcon = (ImageView) findViewById(R.id.iv_noresult);
    noResultText = (TextView) findViewById(R.id.tv_noresult);
    addAddressButton = (Button) findViewById(R.id.btn_add_address);
    addAddressButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(AddressManagerActivity.this, AddAddressActivity.class);
        // Forwards the same coin and chain flag, so the add screen targets the list being shown.
        intent.putExtra("coin_flag", coinFlag);
        intent.putExtra("coin_code", coinCode);
        startActivity(intent);
      }
    });
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    editButton = (TextView) findViewById(R.id.tv_edit);
    editButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Edit mode is recorded only by which of the two buttons is visible. onAddressDeleted
        // reads editButton's visibility to restore it.
        editButton.setVisibility(View.GONE);
        completeButton.setVisibility(View.VISIBLE);
        setEditMode(true);
      }
    });
    completeButton = (TextView) findViewById(R.id.tv_complete);
    completeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        completeButton.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        setEditMode(false);
      }
    });
    recyclerView = (RecyclerView) findViewById(R.id.rv_list);
    layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          if (lastVisiblePosition + 1 == adapter.getItemCount()) {
            recyclerView.postDelayed(new Runnable() {
              @Override public void run() {
              }
            }, 500);
          }
        }
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
      }
    });

    // On this first pass addresses is still null. Rows arrive later through loadAddresses.
    if (adapter == null) {
      adapter = new WithdrawAddressAdapter(LogicGlobal.appContext, this);
      adapter.setData(addresses, checkedAddress, false);
      recyclerView.setAdapter(adapter);
    } else {
      recyclerView.setAdapter(adapter);
    }

    selectCoinLayout = (RelativeLayout) findViewById(R.id.rl_select_coin);
    selectCoinLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(AddressManagerActivity.this, SelectCoinActivity.class);
        // coinNameText is assigned a few statements below. That is fine because this handler can
        // only run after initViews has returned.
        intent.putExtra("coin_code", coinNameText.getText().toString());
        intent.putExtra("type", 2);
        ActivityCompat.startActivityForResult(AddressManagerActivity.this, intent, selectCoinRequestCode, null);
      }
    });
    coinNameText = (TextView) findViewById(R.id.tv_coin);
    coinIcon = (ImageView) findViewById(R.id.iv_coin);

    // getSpotCoin can return null for an unknown code. The header then keeps its layout defaults.
    spotCoin = LogicGlobal.globalData.getSpotCoin(coinCode);
    if (spotCoin != null) {
      coinNameText.setText(spotCoin.getName());
      Glide.with(this).load(spotCoin.getBig()).into(coinIcon);
    }
    // The first load always starts outside edit mode.
    loadAddresses(false);
  }

  /**
   * Re-binds the current list with the new edit flag without refetching from the server.
   */
  private void setEditMode(boolean isEdit) {
    if (adapter == null) {
      adapter = new WithdrawAddressAdapter(LogicGlobal.appContext, this);
    }
    adapter.setData(addresses, checkedAddress, isEdit);
    adapter.notifyDataSetChanged();
  }

  private void loadAddresses(boolean isEdit) {
    // The overlay is attached to the RecyclerView's parent and is hidden at the start of the
    // callback, whatever the outcome.
    loadAnimation.show(this, (ViewGroup) recyclerView.getParent());
    WithdrawAddress withdrawAddress = new WithdrawAddress();
    withdrawAddress.setCoin_code(coinCode);
    // Only for coin USDT does the group narrow the query to one chain. Other coins send a null
    // group.
    withdrawAddress.setCoin_group(getCoinGroup());
    BTAccount.getInstance().getWithdrawAddresses(withdrawAddress, new IResponse<List<WithdrawAddress>>() {
      @Override public void onResponse(String scode, String message, List<WithdrawAddress> list) {
        if (loadAnimation.isShowing()) {
          loadAnimation.hide();
        }
        // Both the status and the message must match exactly. Any other pair counts as a failure
        // and shows the empty state.
        if (TextUtils.equals(scode, "OK") && TextUtils.equals(message,
            "Success")) {
          if (list != null && list.size() > 0) {
            noResultIcon.setVisibility(View.GONE);
            noResultText.setVisibility(View.GONE);
            // Keeps one list instance, clearing and refilling it so the adapter gets the same
            // reference each time.
            if (addresses == null) {
              addresses = new ArrayList<>();
            }
            addresses.clear();
            addresses.addAll(list);
            if (adapter == null) {
              adapter = new WithdrawAddressAdapter(LogicGlobal.appContext, AddressManagerActivity.this);
            }
            // isEdit comes from the caller, so a reload after a delete made in edit mode keeps the
            // delete controls visible.
            adapter.setData(addresses, checkedAddress, isEdit);
            adapter.notifyDataSetChanged();
          } else {
            noResultIcon.setVisibility(View.VISIBLE);
            noResultText.setVisibility(View.VISIBLE);
            // Clearing here removes rows left from an earlier coin, so switching to a coin with no
            // addresses shows an empty list.
            refreshAddressList();
          }
        } else {
          // Only the NONETWORK code raises a toast. Other failures just show the empty state.
          if (TextUtils.equals(scode, "NONETWORK")) {
            ToastUtil.show(LogicGlobal.appContext, message);
          }
          noResultIcon.setVisibility(View.VISIBLE);
          noResultText.setVisibility(View.VISIBLE);
          refreshAddressList();
        }
      }
    });
  }

  // Only USDT has a chain group, chosen by coinFlag: 1 = USDT, 2 = ETH, otherwise TRX
  private String getCoinGroup() {
    // Example: coinCode "USDT" with coinFlag -1 (extra missing) returns "TRX", while "BTC" or an
    // empty code returns null whatever the flag.
    String group = null;
    if (!TextUtils.isEmpty(coinCode)) {
      if ("USDT".equals(coinCode)) {
        if (coinFlag == 1) {
          group = "USDT";
        } else if (coinFlag == 2) {
          group = "ETH";
        } else {
          group = "TRX";
        }
      }
    }
    return group;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    LogicAddress.getInstance().removeListener(this);
  }

  @Override public void onAddressDeleted(WithdrawAddress address) {
    // editButton is GONE exactly while Complete is showing, that is, in edit mode, so the reload
    // keeps the current mode.
    loadAddresses(editButton.getVisibility() == View.GONE);
  }

  @Override public void onAddressSelected(WithdrawAddress address) {
    Intent intent = new Intent();
    intent.putExtra("coin_code", address.getCoin_code());
    intent.putExtra("address", address.getAddress());
    intent.putExtra("memo", address.getMemo());
    intent.putExtra("type", address.getType());
    // Result code 0 is the value of Activity.RESULT_CANCELED, so callers must test for 0 rather
    // than RESULT_OK. The coin code, address, memo and type travel in the extras.
    setResult(0, intent);
    finish();
  }

  /**
   * Empties the list and rebinds it outside edit mode, for both empty and failed responses. It
   * leaves the Edit and Complete buttons as they are.
   */
  private void refreshAddressList() {
    if (addresses == null) {
      addresses = new ArrayList<>();
    }
    addresses.clear();
    if (adapter == null) {
      adapter = new WithdrawAddressAdapter(LogicGlobal.appContext, this);
    }
    adapter.setData(addresses, checkedAddress, false);
    adapter.notifyDataSetChanged();
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    try {
      // Only stores the new extras. They take effect on the next load or the next tap on the add
      // button.
      coinCode = intent.getStringExtra("coin_code");
      checkedAddress = intent.getStringExtra("checked_address");
      coinFlag = intent.getIntExtra("coin_flag", -1);
    } catch (Exception e) {
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // SelectCoinActivity also reports a pick with result code 0. A null data Intent changes
    // nothing.
    if (requestCode == selectCoinRequestCode && resultCode == 0) {
      if (data != null) {
        coinCode = data.getStringExtra("coin_code");
        spotCoin = LogicGlobal.globalData.getSpotCoin(coinCode);
        if (spotCoin != null) {
          coinNameText.setText(spotCoin.getName());
          Glide.with(this).load(spotCoin.getBig()).into(coinIcon);
        }
        // Picking a coin leaves edit mode: the buttons are reset and the list reloads with isEdit
        // false. coinFlag is kept, so switching to USDT reuses the flag passed earlier.
        completeButton.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        loadAddresses(false);
      }
    }
  }

  @Override public void onAddressChanged(String coinCode, WithdrawAddress address) {
    // Follows the coin of the changed address, then reloads in view mode.
    this.coinCode = coinCode;
    spotCoin = LogicGlobal.globalData.getSpotCoin(coinCode);
    if (spotCoin != null) {
      coinNameText.setText(spotCoin.getName());
      Glide.with(this).load(spotCoin.getBig()).into(coinIcon);
    }
    completeButton.setVisibility(View.GONE);
    editButton.setVisibility(View.VISIBLE);
    loadAddresses(false);
  }

  public void resetList() {
  }
}
