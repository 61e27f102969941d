package ru.talsaro.likefm.core.widgets.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the wheel adapters whose items show text. Each item is inflated from itemResource, or
 * made in code as a centred TextView when itemResource is 0; the text of getItemText(index) goes
 * into the TextView itemTextResource inside it, or into the item itself when that id is 0 and the
 * item is a TextView.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    // Text colour and size (sp) of the items made in code
    public static final int DEFAULT_TEXT_COLOR = 0xFFFFFFFF;
    public static final int DEFAULT_TEXT_SIZE = 16;

    protected Context context;
    protected LayoutInflater inflater;

    // Layout of an item, 0 for a TextView made in code
    protected int itemResource;
    // Id of the item's TextView, 0 when the item itself is the TextView
    protected int itemTextResource;

    private List<DataSetObserver> dataSetObservers;

    // Конструктор
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        inflater = LayoutInflater.from(context);
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    // Возвращает text для item с указанным index
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = cachedView != null ? cachedView : newItemView(parent);
        TextView textView = findTextView(view);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text != null ? text : "");
        }
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        View view = cachedView != null ? cachedView : newItemView(parent);
        TextView textView = findTextView(view);
        if (textView != null) {
            textView.setText("");
        }
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (dataSetObservers == null) {
            dataSetObservers = new ArrayList<>();
        }
        dataSetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (dataSetObservers != null) {
            dataSetObservers.remove(observer);
        }
    }

    // Сообщает observers, что данные изменились
    protected void notifyDataChangedEvent() {
        if (dataSetObservers != null) {
            for (DataSetObserver observer : new ArrayList<>(dataSetObservers)) {
                observer.onChanged();
            }
        }
    }

    private View newItemView(ViewGroup parent) {
        if (itemResource != 0) {
            return inflater.inflate(itemResource, parent, false);
        }
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        // maxLines, not singleLine: a single-line TextView scrolls horizontally and only centres
        // its text in a pre-draw pass, which item views drawn by the wheel never get
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(DEFAULT_TEXT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private TextView findTextView(View view) {
        if (itemTextResource == 0) {
            return view instanceof TextView ? (TextView) view : null;
        }
        View textView = view.findViewById(itemTextResource);
        return textView instanceof TextView ? (TextView) textView : null;
    }
}
