/*
 * Wraps a libphonenumber phone number parsed with the application locale's country as default
 * region, and offers formatters and checks on it. parse asks each registered parser in order and
 * returns the first PhoneNumber result; only DEFAULT_PARSER is registered, which calls the private
 * constructor and turns a NumberParseException into null. The formatters accept any object and
 * return null unless it is a PhoneNumber, then render the national or international form, some
 * reduced to digits.
 */
package com.ei.containers;

import com.ei.EIApplication;
import com.ei.containers.common.Container;
import com.ei.containers.common.Formatter;
import com.ei.containers.common.Parser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class PhoneNumber extends Container implements Serializable {

    private static ArrayList<Parser> parsers = new ArrayList<>();

    // Default Parser to parse any kind of phone number in String format.
    private static final Parser DEFAULT_PARSER = new Parser() {
        @Override
        public Container parse(String stringToBeParsed) {
            try {
                // Null input yields null without calling the library; input the library cannot
                // parse throws in the constructor and is reported as null as well.
                return stringToBeParsed != null ? new PhoneNumber(stringToBeParsed) : null;
            } catch (NumberParseException e) {
                return null;
            }
        }
    };

    public static final Formatter LOCAL_FORMATTER = new Formatter() {
        @Override
        public String format(Object objectToBeFormatted, String... parameters) {
            return objectToBeFormatted instanceof PhoneNumber ?
                    (PhoneNumberUtil.getInstance()).format(((PhoneNumber) objectToBeFormatted).phoneNumber,
                            PhoneNumberFormat.NATIONAL) : null;
        }
    };

    public static final Formatter LOCAL_FORMATTER_ONLY_NUMBER = new Formatter() {
        @Override
        public String format(Object objectToBeFormatted, String... parameters) {
            // National form with every non-digit removed, so spaces and punctuation disappear.
            return objectToBeFormatted instanceof PhoneNumber ?
                    (PhoneNumberUtil.getInstance()).format(((PhoneNumber) objectToBeFormatted).phoneNumber,
                            PhoneNumberFormat.NATIONAL).replaceAll("[^\\d]", "") : null;
        }
    };

    public static final Formatter INTERNATIONAL_FORMATTER = new Formatter() {
        @Override
        public String format(Object objectToBeFormatted, String... parameters) {
            return objectToBeFormatted instanceof PhoneNumber ?
                    (PhoneNumberUtil.getInstance()).format(((PhoneNumber) objectToBeFormatted).phoneNumber,
                            PhoneNumberFormat.INTERNATIONAL) : null;
        }
    };

    public static final Formatter INTERNATIONAL_FORMATTER_ONLY_NUMBER_PLUS_PREFIX = new Formatter() {
        @Override
        public String format(Object objectToBeFormatted, String... parameters) {
            // Keeps digits and the plus sign: "+33 1 23 45 67 89" becomes "+33123456789".
            return objectToBeFormatted instanceof PhoneNumber ?
                    (PhoneNumberUtil.getInstance()).format(((PhoneNumber) objectToBeFormatted).phoneNumber,
                            PhoneNumberFormat.INTERNATIONAL).replaceAll("[^\\d+]", "") : null;
        }
    };

    public static final Formatter INTERNATIONAL_FORMATTER_ONLY_NUMBER_00_PREFIX = new Formatter() {
        @Override
        public String format(Object objectToBeFormatted, String... parameters) {
            // Same filtering, then the plus becomes 00, so the example above gives
            // "0033123456789".
            return objectToBeFormatted instanceof PhoneNumber ?
                    (PhoneNumberUtil.getInstance()).format(((PhoneNumber) objectToBeFormatted).phoneNumber,
                            PhoneNumberFormat.INTERNATIONAL).replaceAll("[^\\d+]", "").replace("+", "00") : null;
        }
    };

    static {
        parsers.add(DEFAULT_PARSER);
    }

    private Phonenumber.PhoneNumber phoneNumber;

    private PhoneNumber(String rawPhoneNumber) throws NumberParseException {
        // The country of the app locale is the region the library uses for numbers written without
        // a + prefix.
        phoneNumber = (PhoneNumberUtil.getInstance()).parse(rawPhoneNumber, getDefaultLocale().getCountry());
    }

    private Locale getDefaultLocale() {
        return EIApplication.getLocale();
    }

    public boolean isMobile() {
        PhoneNumberType type = (PhoneNumberUtil.getInstance()).getNumberType(phoneNumber);

        // FIXED_LINE_OR_MOBILE counts as mobile too, for regions where the library cannot tell the
        // two apart.
        return type.equals(PhoneNumberType.MOBILE) || type.equals(PhoneNumberType.FIXED_LINE_OR_MOBILE);
    }

    public boolean isValid() {
        return (PhoneNumberUtil.getInstance()).isValidNumber(phoneNumber);
    }

    public boolean belongsToCurrentLocale() {
        // Stricter than isValid: the number must also be valid for the app locale's country.
        return (PhoneNumberUtil.getInstance()).isValidNumberForRegion(phoneNumber, getDefaultLocale().getCountry());
    }

    public static PhoneNumber parse(String s) {
        // The first parser returning a PhoneNumber wins; null means no parser accepted the text.
        for (Parser parser : parsers) {
            Container container = parser.parse(s);
            if (container != null && container instanceof PhoneNumber) {
                return (PhoneNumber) container;
            }
        }
        return null;
    }
}
