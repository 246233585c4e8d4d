package ru.evsatix.kiosk.adapters;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.models.SubscriptionItem;

import static org.junit.Assert.assertEquals;

/** The subscription card: title, price, the main one's badge, and the click hands over the code. */
@RunWith(RobolectricTestRunner.class)
public class AdapterAvailableSubsTest {

    @Test
    public void bindsMainAndOtherSubscriptions() {
        final String[] clicked = new String[1];
        AdapterAvailableSubs adapter = new AdapterAvailableSubs(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = (String) v.getTag();
            }
        });
        adapter.checkDatas(Arrays.asList(new SubscriptionItem("m", "Month", "99", true),
                new SubscriptionItem("y", "Year", "999", false)));
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        for (int i = 0; i < 2; i++) {
            AdapterAvailableSubs.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            View card = holder.itemView;
            assertEquals(i == 0 ? "Month 99" : "Year 999", holder.title.getText() + " " + holder.price.getText());
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, card.findViewById(R.id.ll_do_subscribes).getVisibility());
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, card.findViewById(R.id.ll_do_subscribes_edge).getVisibility());
            card.findViewById(R.id.rl_container_subs).performClick();
            assertEquals(i == 0 ? "m" : "y", clicked[0]);
        }
        assertEquals(2, adapter.getItemCount());
    }
}
