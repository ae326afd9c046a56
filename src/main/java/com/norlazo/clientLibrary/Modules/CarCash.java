/*
 * Represents one car-cash entry: an amount with a description and issue and expiry date strings.
 * It is filled either from JSON or from an Android Parcel, and it implements Parcelable so it can
 * be passed between Android components. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, or values land in the wrong fields when read back.
 */
package com.norlazo.clientLibrary.Modules;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

public class CarCash extends BaseObject implements Parcelable {

    /**
     * Android uses CREATOR to rebuild instances from a parcel through the protected Parcel
     * constructor, and to allocate typed arrays of them.
     */
    public static final Creator<CarCash> CREATOR = new Creator<CarCash>() {
        @Override
        public CarCash createFromParcel(Parcel in) {
            return new CarCash(in);
        }

        @Override
        public CarCash[] newArray(int size) {
            return new CarCash[size];
        }
    };
    @Nullable
    private Double carCashAmount;
    @Nullable
    private String carCashDescription;
    @Nullable
    private String expiresDate;
    @Nullable
    private String issuedDate;

    public CarCash() {
    }

    public CarCash(JSONObject jsonObject) {
        this();
        if (jsonObject != null) {
            // A missing amount becomes 0.0, not null, so an entry parsed from JSON always has an
            // amount; only the setter or a parcel can leave it null. Missing text keys fall back
            // to null.
            carCashAmount = jsonObject.optDouble("carCashAmount", 0);
            carCashDescription = jsonObject.optString("carCashDescription", null);
            expiresDate = jsonObject.optString("expiresDate", null);
            issuedDate = jsonObject.optString("issuedDate", null);
        }
    }

    protected CarCash(Parcel in) {
        // A leading byte says whether a double follows. 0 means the amount was null; any other
        // value means the next value read is the amount. This mirrors writeToParcel.
        if (in.readByte() == 0) {
            carCashAmount = null;
        } else {
            carCashAmount = in.readDouble();
        }
        carCashDescription = in.readString();
        expiresDate = in.readString();
        issuedDate = in.readString();
    }

    @Nullable
    public Double getCarCashAmount() {
        return carCashAmount;
    }

    public void setCarCashAmount(@Nullable Double carCashAmount) {
        this.carCashAmount = carCashAmount;
    }

    @Nullable
    public String getCarCashDescription() {
        return carCashDescription;
    }

    public void setCarCashDescription(@Nullable String carCashDescription) {
        this.carCashDescription = carCashDescription;
    }

    @Nullable
    public String getExpiresDate() {
        return expiresDate;
    }

    public void setExpiresDate(@Nullable String expiresDate) {
        this.expiresDate = expiresDate;
    }

    @Nullable
    public String getIssuedDate() {
        return issuedDate;
    }

    public void setIssuedDate(@Nullable String issuedDate) {
        this.issuedDate = issuedDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel has no nullable double, so a presence byte is written first. The order of these
        // writes must match the reads in the Parcel constructor exactly.
        if (carCashAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(carCashAmount);
        }
        dest.writeString(carCashDescription);
        dest.writeString(expiresDate);
        dest.writeString(issuedDate);
    }
}
