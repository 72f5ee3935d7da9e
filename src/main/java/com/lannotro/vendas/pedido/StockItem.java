/*
 * A Parcelable holder for an item's id, code, description, unit price and quantity, so it can
 * travel in an Intent or Bundle. writeToParcel and CREATOR.createFromParcel handle the fields in
 * one fixed order: a long, two strings, then two doubles. The no-argument constructor lets CREATOR
 * fill the fields after construction.
 */
package com.lannotro.vendas.pedido;

import android.os.Parcel;
import android.os.Parcelable;

public class StockItem implements Parcelable {

        public long id = 0;
        public String code = "";
        public String description = "";
        public double unitPrice = 0.0;
        public double quantity = 0.0;

        public StockItem(long id, String code, String description, double unitPrice, double quantity){
            this.id = id;
            this.code = code;
            this.description = description;
            this.unitPrice = unitPrice;
            this.quantity = quantity;
        }

        @Override
        public int describeContents() {
            // 0 declares that the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeString(this.code);
            dest.writeString(this.description);
            dest.writeDouble(this.unitPrice);
            dest.writeDouble(this.quantity);
        }

        /**
         * Reads must mirror the writeToParcel order exactly. A new field has to go at the same
         * position in both methods, or every later field is read from the wrong bytes.
         */
        public static final Parcelable.Creator<StockItem> CREATOR
                = new Parcelable.Creator<StockItem>() {
            public StockItem createFromParcel(Parcel in) {
                StockItem result = new StockItem();
                result.id = in.readLong();
                result.code = in.readString();
                result.description = in.readString();
                result.unitPrice = in.readDouble();
                result.quantity = in.readDouble();
                return result;
            }

            // Lets the framework allocate typed arrays when unparcelling arrays of items.
            public StockItem[] newArray(int size) {
                return new StockItem[size];
            }
        };

        public StockItem(){
        }
}
