/*
 * Purchase screen. It shows the products of the first system-data entry as selectable BuyCards,
 * with one vertical column for each product key. Each card is matched with the logged-in device's
 * project of the same key. Every resume rebuilds the groups, the project map and the cards, or
 * closes the screen when there are no products. The first card starts out selected, and clicking a
 * card changes the selection. The Buy button asks for confirmation, and confirming posts action
 * 2000 to a Handler, which then calls toBuy.
 */
package com.melsabex.twgtv4_special;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import basic.BasicActivity;

import com.melsabex.twgtv4_special.entity.LoginDeviceEntity;
import com.melsabex.twgtv4_special.entity.SystemEntity;
import com.teldevia.base.KSettingKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import object.BuyCard;
import object.KConsKt;

public class BuyActivity extends BasicActivity {

    /**
     * Holds one column per product key, filled by setView.
     */
    LinearLayout groupContainer;
    /**
     * Products grouped by product.key, rebuilt by checkData on every resume.
     */
    HashMap<Integer, List<SystemEntity.Product>> productGroups;
    /**
     * Set to the first card by setView and changed by CardListener. confirmSelected reads it.
     */
    SystemEntity.Product selectedProduct;
    /**
     * Projects keyed by project.key, which setView matches against product.key.
     */
    HashMap<Integer, LoginDeviceEntity.Project> projectMap;
    /**
     * Cards keyed by product id, walked by CardListener to update which card is checked.
     */
    HashMap<String, BuyCard> cardMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        groupContainer = findViewById(R.id.radioMain);

        findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSelected();
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The handler must exist before next() runs. Clicks can only happen after onCreate, so
        // this order is enough.
        initHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changed global data is picked up. The activity closes when
        // there is nothing to sell.
        if (!checkData()) {
            finish();
            return;
        }
        // Must follow checkData because setView needs both productGroups and projectMap.
        putProject(KConsKt.getLoginDeviceEntity());
        setView();
    }

    /**
     * Returns false when any level from the entity down to the first entry's product list is null
     * or empty. Only data.get(0) is used. Grouping keeps list order inside each key; for example,
     * keys 1, 2, 1 for products a, b, c give {1:[a, c], 2:[b]}.
     */
    private boolean checkData() {
        if (KConsKt.getSystemEntity() == null) {
            return false;
        }
        if (KConsKt.getSystemEntity().data == null) {
            return false;
        }
        if (KConsKt.getSystemEntity().data.size() == 0) {
            return false;
        }
        List<SystemEntity.Product> list = KConsKt.getSystemEntity().data.get(0).product;
        if (list == null) {
            return false;
        }
        if (list.size() == 0) {
            return false;
        }
        productGroups = new HashMap<>();
        for (SystemEntity.Product product : list) {
            if (!productGroups.containsKey(product.key)) {
                productGroups.put(product.key, new ArrayList<>());
            }
            productGroups.get(product.key).add(product);
        }
        return true;
    }

    private void putProject(LoginDeviceEntity loginDeviceEntity) {
        // The map is replaced before any early return, so projects from an earlier resume never
        // linger when the entity is now null or empty.
        projectMap = new HashMap<>();
        if (loginDeviceEntity == null) {
            return;
        }
        List<LoginDeviceEntity.Data> data = loginDeviceEntity.data;
        if (data == null) {
            return;
        }
        if (data.size() == 0) {
            return;
        }
        if (loginDeviceEntity.data.get(0).project == null) {
            return;
        }
        List<LoginDeviceEntity.Project> projects = loginDeviceEntity.data.get(0).project;
        for (LoginDeviceEntity.Project project : projects) {
            // When two projects share a key, the later one wins.
            projectMap.put(project.key, project);
        }
    }

    /**
     * Depends on setView having already chosen a selectedProduct. The dialog shows its name and
     * price, and only the positive button goes on to the purchase.
     */
    private void confirmSelected() {
        String confirmMessage = selectedProduct.name + "\n"
                + "$ " + selectedProduct.money + " 元"
                + "\n\n確定嗎?";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("您選擇的方案是：");
        builder.setMessage(confirmMessage);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 2000: buy action
                next(2000);
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    private void toBuy() {
    }


    /**
     * Rebuilds all cards from scratch. Columns follow HashMap key order, which is not necessarily
     * sorted.
     */
    private void setView() {
        groupContainer.removeAllViews();
        cardMap = new HashMap<>();
        List<Integer> keys = new ArrayList<>(productGroups.keySet());
        for (int i = 0; i < keys.size(); i++) {
            Integer key = keys.get(i);
            LinearLayout layout = getNewGroupLayout();
            groupContainer.addView(layout);
            List<SystemEntity.Product> list = productGroups.get(key);
            for (SystemEntity.Product product : list) {
                LoginDeviceEntity.Project project = null;
                // A product with no matching project gets a card built with a null project.
                if (projectMap != null && projectMap.containsKey(product.key)) {
                    project = projectMap.get(product.key);
                }
                BuyCard card = new BuyCard(this);
                card.setCard(layout, product, project);
                layout.addView(card.getCard());
                // cardMap is empty only before the first put, so only the very first card of the
                // first column starts checked, focused and selected.
                if (cardMap.size() == 0) {
                    selectedProduct = product;
                    card.setChecked(true);
                    card.getCard().requestFocus();
                }
                card.getCard().setOnClickListener(new CardListener(card, product));
                // Duplicate product ids overwrite each other here, so only the last card with a
                // given id is updated by clicks.
                cardMap.put(product.id, card);
            }
        }
    }


    private LinearLayout getNewGroupLayout() {
        LinearLayout layout = new LinearLayout(this);
        // Each column is as wide as its content and as tall as the container. The 30 left margin
        // is in raw pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.leftMargin = 30;
        layout.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * Selects its product, then checks every card whose product name equals it and unchecks the
     * rest. Because the match is by name, products that share a name are checked together.
     */
    class CardListener implements View.OnClickListener {
        SystemEntity.Product product;

        public CardListener(BuyCard card, SystemEntity.Product product) {
            this.product = product;
        }

        @Override
        public void onClick(View view) {
            selectedProduct = product;
            List<String> keys = new ArrayList<>(cardMap.keySet());
            for (String key : keys) {
                BuyCard mCard = cardMap.get(key);
                mCard.setChecked(product.name.equals(mCard.product.name));
            }
        }
    }

    private Handler mHandler;

    /**
     * Handler() binds to the looper of the calling thread, which here is the main thread because
     * onCreate calls this.
     */
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The action comes from the message's data bundle, and only 2000 leads to toBuy.
                int action = msg.getData().getInt(KSettingKt.getKEY_ACTION());
                if (action == 2000) {
                    toBuy();
                }
            }
        };
    }

    /**
     * Posting instead of calling directly means toBuy runs in a later loop pass, after the
     * dialog's click handler has dismissed the dialog.
     */
    private void next(int action) {
        Bundle bundle = new Bundle();
        bundle.putInt(KSettingKt.getKEY_ACTION(), action);
        Message msg = new Message();
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
}
