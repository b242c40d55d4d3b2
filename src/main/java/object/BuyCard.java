/*
 * Wraps one product option as an inflated card. setCard fills a radio button with the product
 * name, shows the price prefixed with "$ ", and shows the project's end date when a project is
 * given. setCard must run before getCard or setChecked, since card is null until then.
 */
package object;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import basic.BasicActivity;

import com.melsabex.twgtv4_special.R;
import com.melsabex.twgtv4_special.entity.LoginDeviceEntity;
import com.melsabex.twgtv4_special.entity.SystemEntity;

public class BuyCard {
    View card;
    BasicActivity activity;
    public SystemEntity.Product product;
    private LoginDeviceEntity.Project project;
    public BuyCard(BasicActivity activity) {
        this.activity = activity;
    }
    public View getCard(){return card;}

    public void setCard(ViewGroup parent, SystemEntity.Product product, LoginDeviceEntity.Project project){
        this.product = product;
        this.project = project;
        this.card = LayoutInflater.from(activity).inflate(R.layout.layout_buy_card,parent,false);
        ((RadioButton)card.findViewById(com.teldevia.base.R.id.radio)).setText(product.name);
        ((TextView)card.findViewById(R.id.price)).setText("$ "+product.money);
        // Without a project the date view keeps its layout text.
        if (project != null){
            ((TextView)card.findViewById(R.id.date)).setText(project.end);
        }
    }

    public void setChecked(boolean isChecked){
        ((RadioButton)card.findViewById(com.teldevia.base.R.id.radio)).setChecked(isChecked);
    }
}
