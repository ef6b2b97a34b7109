/*
 * Serializable guest contact card with names, phone numbers, ID document details and address, plus
 * an app-side selection flag. getCardTypeName turns the numeric CardType code into a localized
 * label through Android string resources, so it needs a Context to resolve the text.
 */
package com.ctrip.pms.common.api.model;

import android.content.Context;

import com.ctrip.pms.common.R;

import java.io.Serializable;
import java.util.Date;

public class ContactInfo implements Serializable {
    private static final long serialVersionUID = 660593473780932806L;
    public String GuestId;
    public String Name;
    public String Phone;
    public String IDCard;
    public String Email;
    public String TelePhone;
    public String MobilePhone;
    public int CardType;
    public String Company;
    public String Title;
    public String Address;
    public Date Birthday;
    public String Remark;
    public String GuestType;
    public String CityName;
    public String OrderStatusDesc;

    /**
     * app 端判断是否被选中
     */
    public boolean isChecked;


    public String IDNOType;
    public String PhoneLocus;

    /**
     * Prints only identity and contact fields; IDNOType, PhoneLocus, CityName, OrderStatusDesc and
     * isChecked are left out of the output.
     */
    @Override
    public String toString() {
        return "ContactInfo{" +
                "GuestId='" + GuestId + '\'' +
                ", Name='" + Name + '\'' +
                ", Phone='" + Phone + '\'' +
                ", IDCard='" + IDCard + '\'' +
                ", Email='" + Email + '\'' +
                ", TelePhone='" + TelePhone + '\'' +
                ", MobilePhone='" + MobilePhone + '\'' +
                ", CardType=" + CardType +
                ", Company='" + Company + '\'' +
                ", Title='" + Title + '\'' +
                ", Address='" + Address + '\'' +
                ", Birthday=" + Birthday +
                ", Remark='" + Remark + '\'' +
                ", GuestType='" + GuestType + '\'' +
                '}';
    }

    /**
     * Maps CardType codes 10000 through 10018 to one string resource each, then resolves the text
     * through the given context, so context must not be null. Example: CardType 10001 yields the
     * card_passport string, while the int default 0 falls to the default branch.
     */
    public String getCardTypeName(Context context) {
        int id;

        switch (this.CardType) {
            case 10000:
                id = R.string.card_id;
                break;
            case 10001:
                id = R.string.card_passport;
                break;
            case 10002:
                id = R.string.card_student;
                break;
            case 10003:
                id = R.string.card_military;
                break;
            case 10004:
                id = R.string.card_drive;
                break;
            case 10005:
                id = R.string.card_backhome;
                break;
            case 10006:
                id = R.string.card_roc_taiwanese;
                break;
            case 10007:
                id = R.string.card_hk_macao;
                break;
            case 10008:
                id = R.string.card_international_sailor;
                break;
            case 10009:
                id = R.string.card_foreigners;
                break;
            case 10010:
                id = R.string.card_trip;
                break;
            case 10011:
                id = R.string.card_tw;
                break;
            case 10012:
                id = R.string.card_soldier;
                break;
            case 10013:
                id = R.string.card_id_temp;
                break;
            case 10014:
                id = R.string.card_resident;
                break;
            case 10015:
                id = R.string.card_officer;
                break;
            case 10016:
                id = R.string.card_birth;
                break;
            // Code 10017 and every unlisted code both resolve to the same card_other label, so the
            // returned text alone cannot tell the two cases apart.
            case 10017:
                id = R.string.card_other;
                break;
            case 10018:
                id = R.string.card_military_officer;
                break;
            default:
                id = R.string.card_other;
                break;
        }

        // Resolved at call time, so the label follows the device's current locale.
        return context.getString(id);
    }

}
