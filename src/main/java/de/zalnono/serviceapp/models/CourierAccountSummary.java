/*
 * Represents an account statement decoded by Gson: a balance and totals as doubles, plus lists of
 * bonus entries and transfer entries, all under German JSON keys. The summary and both entry types
 * are Parcelable. Each constructor that takes a Parcel must read fields in the order its
 * writeToParcel writes them. Bonus and Transfers keep their date as a year/month/day string and
 * interpret it in two ways: getDateTime returns null when parsing fails, while compareTo orders
 * entries by date but throws on an unparseable one. The Months enum turns a month number into a
 * German display name.
 */
package de.zalnono.serviceapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class CourierAccountSummary implements Parcelable {

    @SerializedName("aktuellerStand")
    private double currentBalance;

    @SerializedName("summeBonusKonto")
    private double bonusAccountSum;

    @SerializedName("gesamtErzielteBoni")
    private double totalAchievedBonuses;

    /**
     * Null until decoded or set. Gson and the setter store the list without copying it.
     */
    @SerializedName("erzielteBoniListe")
    private List<Bonus> scoredBonuses;

    @SerializedName("ueberweisungen")
    private List<Transfers> transfers;

    @SerializedName("gesamtUeberweisungen")
    private double totalTransfers;

    public double getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(double currentBalance) {
        this.currentBalance = currentBalance;
    }

    public double getBonusAccountSum() {
        return bonusAccountSum;
    }

    public void setBonusAccountSum(double bonusAccountSum) {
        this.bonusAccountSum = bonusAccountSum;
    }

    public double getTotalAchievedBonuses() {
        return totalAchievedBonuses;
    }

    public void setTotalAchievedBonuses(double totalAchievedBonuses) {
        this.totalAchievedBonuses = totalAchievedBonuses;
    }

    public List<Bonus> getScoredBonuses() {
        return scoredBonuses;
    }

    public void setScoredBonuses(List<Bonus> scoredBonuses) {
        this.scoredBonuses = scoredBonuses;
    }

    public List<Transfers> getTransfers() {
        return transfers;
    }

    public void setTransfers(List<Transfers> transfers) {
        this.transfers = transfers;
    }

    public double getTotalTransfers() {
        return totalTransfers;
    }

    public void setTotalTransfers(double totalTransfers) {
        this.totalTransfers = totalTransfers;
    }

    /**
     * Used by Gson and by code that fills the fields through the setters. The lists stay null
     * until one of those sets them.
     */
    public CourierAccountSummary() {
    }

    /**
     * Reads the four totals first and the two lists after them, as writeToParcel does.
     * totalTransfers is fourth here and in writeToParcel, which differs from the order the fields
     * are declared in.
     */
    public CourierAccountSummary(Parcel in) {
        this.currentBalance = in.readDouble();
        this.bonusAccountSum = in.readDouble();
        this.totalAchievedBonuses = in.readDouble();
        this.totalTransfers = in.readDouble();
        // readList fills an existing list, so the lists must exist first
        this.scoredBonuses = new ArrayList<>();
        in.readList(this.scoredBonuses, Bonus.class.getClassLoader());
        this.transfers = new ArrayList<>();
        in.readList(this.transfers, Transfers.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel layout that the Parcel constructor expects.
        dest.writeDouble(this.currentBalance);
        dest.writeDouble(this.bonusAccountSum);
        dest.writeDouble(this.totalAchievedBonuses);
        dest.writeDouble(this.totalTransfers);
        // Each element is written through writeList. The Parcel constructor recovers Bonus and
        // Transfers elements with their class loaders passed to readList.
        dest.writeList(this.scoredBonuses);
        dest.writeList(this.transfers);
    }

    public static final Parcelable.Creator<CourierAccountSummary> CREATOR = new Parcelable.Creator<CourierAccountSummary>() {
        public CourierAccountSummary createFromParcel(Parcel in) {
            return new CourierAccountSummary(in);
        }

        public CourierAccountSummary[] newArray(int size) {
            return new CourierAccountSummary[size];
        }
    };

    /**
     * One transfer entry: a date string, booking text and an amount. Its natural order is by date,
     * oldest first, so a sorted list runs chronologically.
     */
    public static class Transfers implements Parcelable, Comparable<Transfers> {
        /**
         * Pattern used only by getDateTime: a four-digit year, then month and day, separated by
         * slashes.
         */
        private static final String DATE_FORMAT = "yyyy/MM/dd";

        @SerializedName("datum")
        private String date;

        @SerializedName("buchungstext")
        private String bookingText;

        private double bonus;

        public Transfers() {
        }

        /**
         * Reads the three fields in writeToParcel's order: date, booking text, then the amount.
         */
        public Transfers(Parcel in) {
            this.date = in.readString();
            this.bookingText = in.readString();
            this.bonus = in.readDouble();
        }

        public static final Parcelable.Creator<Transfers> CREATOR = new Parcelable.Creator<Transfers>() {
            public Transfers createFromParcel(Parcel in) {
                return new Transfers(in);
            }

            public Transfers[] newArray(int size) {
                return new Transfers[size];
            }
        };

        public String getDate() {
            return date;
        }

        /**
         * Builds a formatter from DATE_FORMAT on every call and parses the stored string. Any
         * exception, including one from a null or malformed date, is caught and turned into null,
         * so callers must check the result before using it.
         */
        public DateTime getDateTime() {
            try {
                return new DateTimeFormatterBuilder().appendPattern(DATE_FORMAT).toFormatter().parseDateTime(getDate());
            } catch (Exception e) {
                return null;
            }
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getBookingText() {
            return bookingText;
        }

        public void setBookingText(String bookingText) {
            this.bookingText = bookingText;
        }

        public double getBonus() {
            return bonus;
        }

        public void setBonus(double bonus) {
            this.bonus = bonus;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.date);
            dest.writeString(this.bookingText);
            dest.writeDouble(this.bonus);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Compares by parsed date only. The formatter takes a four-digit year and a month and day
         * of at least one digit, so padded and unpadded values both parse. Unlike getDateTime, a
         * null or unparseable date on either side throws instead of giving null, so every entry in
         * a list to be sorted needs a valid date. Entries on the same day compare as equal
         * whatever their text or amount.
         */
        @Override
        public int compareTo(Transfers transfers) {
            DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                    .appendYear(4, 4)
                    .appendLiteral("/")
                    .appendMonthOfYear(1)
                    .appendLiteral("/")
                    .appendDayOfMonth(1)
                    .toFormatter();

            // Both dates are parsed again on each call, so sorting repeats the parsing for every
            // comparison.
            DateTime thisDate = DateTime.parse(this.date, formatter);
            DateTime compareToDate = DateTime.parse(transfers.date, formatter);
            return thisDate.compareTo(compareToDate);
        }
    }

    /**
     * One bonus entry: date, partner number, booking text, purchase amount and bonus. It is
     * parcelled and ordered in the same way as Transfers.
     */
    public static class Bonus implements Parcelable, Comparable<Bonus> {
        private static final String DATE_FORMAT = "yyyy/MM/dd";

        @SerializedName("datum")
        private String date;

        @SerializedName("partnernummer")
        private String partnerNumber;

        @SerializedName("buchungstext")
        private String bookingText;

        @SerializedName("kaufbetrag")
        private double purchaseAmmount;

        private double bonus;

        public Bonus() {
        }

        /**
         * Reads the five fields in writeToParcel's order: three strings, then purchase amount and
         * bonus.
         */
        public Bonus(Parcel in) {
            this.date = in.readString();
            this.partnerNumber = in.readString();
            this.bookingText = in.readString();
            this.purchaseAmmount = in.readDouble();
            this.bonus = in.readDouble();
        }

        public static final Parcelable.Creator<Bonus> CREATOR = new Parcelable.Creator<Bonus>() {
            public Bonus createFromParcel(Parcel in) {
                return new Bonus(in);
            }

            public Bonus[] newArray(int size) {
                return new Bonus[size];
            }
        };

        public String getDate() {
            return date;
        }

        /**
         * Same parsing as Transfers.getDateTime: it returns null on any failure instead of
         * throwing.
         */
        public DateTime getDateTime() {
            try {
                return new DateTimeFormatterBuilder().appendPattern(DATE_FORMAT).toFormatter().parseDateTime(getDate());
            } catch (Exception e) {
                return null;
            }
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getPartnerNumber() {
            return partnerNumber;
        }

        public void setPartnerNumber(String partnerNumber) {
            this.partnerNumber = partnerNumber;
        }

        public String getBookingText() {
            return bookingText;
        }

        public void setBookingText(String bookingText) {
            this.bookingText = bookingText;
        }

        public double getPurchaseAmmount() {
            return purchaseAmmount;
        }

        public void setPurchaseAmmount(double purchaseAmmount) {
            this.purchaseAmmount = purchaseAmmount;
        }

        public double getBonus() {
            return bonus;
        }

        public void setBonus(double bonus) {
            this.bonus = bonus;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.date);
            dest.writeString(this.partnerNumber);
            dest.writeString(this.bookingText);
            dest.writeDouble(this.purchaseAmmount);
            dest.writeDouble(this.bonus);
        }

        /**
         * Same date-only ordering as Transfers.compareTo, and it throws in the same way when
         * either date does not parse.
         */
        @Override
        public int compareTo(Bonus bonus) {
            DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                    .appendYear(4, 4)
                    .appendLiteral("/")
                    .appendMonthOfYear(1)
                    .appendLiteral("/")
                    .appendDayOfMonth(1)
                    .toFormatter();

            DateTime thisDate = DateTime.parse(this.date, formatter);
            DateTime compareToDate = DateTime.parse(bonus.date, formatter);
            return thisDate.compareTo(compareToDate);
        }
    }

    /**
     * German month names for display. toString returns the name rather than the constant, so
     * string concatenation shows the German word.
     */
    public enum Months {
        JANUARY("Januar"),
        FEBRUARY("Februar"),
        MARCH("M\u00e4rz"),
        APRIL("April"),
        MAY("Mai"),
        JUNE("Juni"),
        JULY("Juli"),
        AUGUST("August"),
        SEPTEMBER("September"),
        OCTOBER("Oktober"),
        NOVEMBER("November"),
        DECEMBER("Dezember"),
        /**
         * Fallback for numbers outside 1 to 12; its text is empty.
         */
        NONE("");

        private String mValue;

        Months(String value) {
            mValue = value;
        }

        /**
         * Maps a 1-based month number to its constant. For example, 3 gives MARCH, and 0 or 13
         * give NONE. This fits Joda's getMonthOfYear, which is also 1-based.
         */
        public static Months check(int month) {
            switch (month) {
                case 1:
                    return JANUARY;
                case 2:
                    return FEBRUARY;
                case 3:
                    return MARCH;
                case 4:
                    return APRIL;
                case 5:
                    return MAY;
                case 6:
                    return JUNE;
                case 7:
                    return JULY;
                case 8:
                    return AUGUST;
                case 9:
                    return SEPTEMBER;
                case 10:
                    return OCTOBER;
                case 11:
                    return NOVEMBER;
                case 12:
                    return DECEMBER;
                default:
                    return NONE;
            }
        }

        @Override
        public String toString() {
            return mValue;
        }
    }
}
