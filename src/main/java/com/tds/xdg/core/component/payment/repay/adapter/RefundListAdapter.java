/*
 * Shows refund records in a RecyclerView, choosing one of three card layouts for each row from the
 * record's platform and position. Rows whose platform is "iOS" show a fixed tip string, and such a
 * row at position 0 gets a layout of its own. Other rows show the order id and price, plus a repay
 * text when the status is "refund". Tapping the repay text or its frame sends a RepayAction with
 * that row's record into the subject given to bindSubject, so bindSubject must be called before
 * any card is tapped. updateRefundDetailsList replaces the list and reomveItem shrinks it, and
 * both redraw every row.
 */
package com.tds.xdg.core.component.payment.repay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taptap.reactor.subjects.PublishSubject;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.core.R;
import com.tds.xdg.core.component.payment.repay.models.RepayAction;
import com.tds.xdg.pay.wallet.entities.OrderInfo;
import com.tds.xdg.pay.wallet.entities.RefundDetails;

import java.util.ArrayList;
import java.util.List;

public class RefundListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any value
     * other than 1 or 2 falls through to the single iOS layout, so the codes must stay distinct.
     */
    public static int ANDROID_REFUND_CARD = 1;
    public static int IOS_REFUND_CARD = 2;
    public static int SINGLE_IOS_REFUND_CARD = 3;

    /**
     * Backing list for every position; the constructor and updateRefundDetailsList store the
     * caller's list itself, so reomveItem also removes from the caller's list.
     */
    List<RefundDetails> data = new ArrayList<>();

    /**
     * Receives RepayAction events from card clicks; it stays null until bindSubject is called.
     */
    private PublishSubject<RepayAction> eventsSubject;

    public RefundListAdapter(){
        super();
    }

    public RefundListAdapter(List<RefundDetails> data){
        super();
        this.data = data;
    }
    public void bindSubject(PublishSubject<RepayAction> eventsSubject){
        this.eventsSubject = eventsSubject;
    }

    /**
     * Takes the first record whose orderId matches the given order's by ==, then removes it; when
     * nothing matches the list is unchanged, but all rows are still redrawn.
     */
    public void reomveItem(OrderInfo orderInfo){
        RefundDetails refundDetails = null;
        for(RefundDetails details : data){
            if(details.orderId == orderInfo.orderId){
                refundDetails = details;
                break;
            }
        }
        if(refundDetails != null){
            data.remove(refundDetails);
        }
        notifyDataSetChanged();
    }
    /**
     * Swaps in the new list and redraws every row; the list must be non-null, since its size is
     * logged right after.
     */
    public void updateRefundDetailsList(List<RefundDetails> data){
        this.data = data;
        notifyDataSetChanged();
        TDSLogger.i("data size:"+this.data.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Example: platforms [iOS, Android, iOS] give types 3, 1, 2, because an iOS record gets
        // type 3 only at position 0; platform must be non-null, as equals is called on it.
        RefundDetails refundDetails = data.get(position);
        if(refundDetails.platform.equals("iOS")){
            if(position == 0){
                TDSLogger.i("getItemViewType: SINGLE_IOS_REFUND_CARD");
                return SINGLE_IOS_REFUND_CARD;
            }else {
                return IOS_REFUND_CARD;
            }
        }
        return ANDROID_REFUND_CARD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == ANDROID_REFUND_CARD) {
            // Inflates without attaching to the parent because RecyclerView attaches the row
            // itself; each view type maps to its own layout and holder class.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tds_itemview_refund_product, parent, false);
            return new RefundViewHolder(view);
        }else {
            if(viewType == IOS_REFUND_CARD) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tds_itemview_ios_refund_remind, parent, false);
                return new IOSRefundViewHolder(view);
            }else {
                TDSLogger.i("onCreateViewHolder: SINGLE_IOS_REFUND_CARD");
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tds_itemview_single_ios_refund_remind, parent, false);
                return new SingleIOSRefundViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, which onCreateViewHolder picked from the view type;
        // only the Android card reads the record, and both iOS cards show the same tip.
        RefundDetails refundDetails = data.get(position);
        if(holder instanceof RefundViewHolder){
            renderAndroidRefundCard((RefundViewHolder)holder,refundDetails);
        }else {
            if(holder instanceof IOSRefundViewHolder) {
                renderIOSRefundRemindCard((IOSRefundViewHolder) holder);
            }else {
                TDSLogger.i("onBindViewHolder: SINGLE_IOS_REFUND_CARD");

                // Any holder that is neither of the first two classes is cast here, which holds
                // while onCreateViewHolder creates only these three holder classes.
                renderSingleIOSRefundRemindCard((SingleIOSRefundViewHolder) holder);
            }
        }
    }

    private void renderSingleIOSRefundRemindCard(SingleIOSRefundViewHolder iosRefundViewHolder) {
        iosRefundViewHolder.iosRemindTextView.setText(Res.getStringValue(
                iosRefundViewHolder.itemView.getContext(),
                "tds_refund_ios_pay_tip"
        ));
    }

    private void renderIOSRefundRemindCard(IOSRefundViewHolder iosRefundViewHolder) {
        iosRefundViewHolder.iosRemindTextView.setText(Res.getStringValue(
                iosRefundViewHolder.itemView.getContext(),
                "tds_refund_ios_pay_tip"
        ));
    }

    /**
     * Fills the order id and price, and shows the repay text only when refundStatus equals
     * "refund"; refundStatus must be non-null.
     */
    private void renderAndroidRefundCard(RefundViewHolder refundViewHolder, RefundDetails refundDetails) {
        refundViewHolder.orderIdTextView.setText(String.valueOf(refundDetails.orderId));
        refundViewHolder.priceTextView.setText(refundDetails.price);
        if(refundDetails.refundStatus.equals("refund")){
            refundViewHolder.repayTextView.setText(Res.getStringValue(
                    refundViewHolder.itemView.getContext(),
                    "tds_refund_action"
            ));
            refundViewHolder.repayTextView.setVisibility(View.VISIBLE);
        }else {
            // GONE takes the text out of the layout, so a recycled holder from a refundable row
            // stops showing it.
            refundViewHolder.repayTextView.setVisibility(View.GONE);
        }

        // Listeners are set on every bind, so a recycled holder sends the record of its current
        // row; the frame sends the same action even while the text is hidden.
        refundViewHolder.repayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventsSubject.onNext(new RepayAction(refundDetails));
            }
        });

        refundViewHolder.repayFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventsSubject.onNext(new RepayAction(refundDetails));
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the Android card's views once, at creation, so binding does not search the view
     * tree again.
     */
    private static class RefundViewHolder extends RecyclerView.ViewHolder{
        TextView orderIdTextView;
        TextView priceTextView;
        TextView repayTextView;
        FrameLayout repayFrameLayout;

        public RefundViewHolder(@NonNull View itemView) {
            super(itemView);
            orderIdTextView = itemView.findViewById(R.id.orderIdTextView);
            priceTextView = itemView.findViewById(R.id.priceTextView);
            repayTextView = itemView.findViewById(R.id.repayTextView);
            repayFrameLayout = itemView.findViewById(R.id.repayFrameLayout);
        }
    }

    /**
     * Both iOS holders look up the same view id, each inside its own layout.
     */
    private static class IOSRefundViewHolder extends RecyclerView.ViewHolder {
        TextView iosRemindTextView;

        public IOSRefundViewHolder(@NonNull View itemView) {
            super(itemView);
            iosRemindTextView = itemView.findViewById(R.id.iosRefundRemindTextView);
        }
    }

    public static class SingleIOSRefundViewHolder extends RecyclerView.ViewHolder {
        TextView iosRemindTextView;

        public SingleIOSRefundViewHolder(@NonNull View itemView) {
            super(itemView);
            iosRemindTextView = itemView.findViewById(R.id.iosRefundRemindTextView);
        }

    }
}
