/*
 * Checks the static rules the screens rely on, with Robolectric only for Android classes and no
 * login or gateway: OneUtils date and form helpers, OrderDetails amount scaling, the device
 * fingerprint length and the card library's reply parsers. Each test calls the helpers directly
 * with fixed inputs.
 */
package com.dorvarel.turkpetrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvarel.turkpetrol.model.OrderDetails;
import com.dorvarel.turkpetrol.model.ParcalableOrderDetails;
import com.dorvarel.turkpetrol.utils.AndroidMobileDeviceInfo;
import com.dorvarel.turkpetrol.utils.OneUtils;
import com.pelriren.c4netLib.C4netRunner;
import com.pelriren.c4netLib.common.C4netResponse;
import com.pelriren.c4netLib.pelriren.model.CardListResponse;
import com.pelriren.c4netLib.pelriren.model.CardRequest;
import com.pelriren.c4netLib.pelriren.model.PurchaseRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The rules the jobs rest on: dates, form values, order amounts and the card service's replies. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void datesTravelAsDigitsAndCountDaysFromToday() {
        // cleanText drops the dots, leaving "01021990" in day-month-year order, which
        // getDateAsLong turns into 19900201.
        assertEquals(19900201, OneUtils.getDateAsLong(OneUtils.cleanText("01.02.1990")));
        // 31 February is not a date and a seven-digit string is too short; both give 0.
        assertEquals(0, OneUtils.getDateAsLong("31021990"));
        assertEquals(0, OneUtils.getDateAsLong("0102199"));
        assertEquals("01.02.1990", OneUtils.getOnlyDateFormatted("19900201"));
        // Twelve digits yyyyMMddHHmm become "dd.MM.yyyy HH:mm".
        assertEquals("17.12.2026 09:30", OneUtils.getDateFormatted("202612170930"));
        Calendar day = Calendar.getInstance();
        // Locale.US keeps the formatted digits ASCII whatever the default locale.
        SimpleDateFormat digits = new SimpleDateFormat("yyyyMMdd", Locale.US);
        assertEquals(0, OneUtils.dayDiffOneFromToday(digits.format(day.getTime())));
        day.add(Calendar.DATE, -3);
        // Past days count as negative.
        assertEquals(-3, OneUtils.dayDiffOneFromToday(digits.format(day.getTime())));
    }

    @Test
    public void formValuesAreCleanedAndChecked() {
        // Brackets and spaces are removed, leaving ten digits.
        assertEquals("5321234567", OneUtils.cleanText("(532) 123 45 67"));
        assertTrue(OneUtils.isValidPhoneNumber("5321234567"));
        // A number starting with 3 and a nine-digit number both fail.
        assertFalse(OneUtils.isValidPhoneNumber("3121234567"));
        assertFalse(OneUtils.isValidPhoneNumber("532123456"));
        assertTrue(C4netRunner.isValidPhoneNumber("5321234567"));
        // The card library's check refuses the +90 prefix.
        assertFalse(C4netRunner.isValidPhoneNumber("+905321234567"));
        assertTrue(OneUtils.isValidEmail("ayse@example.com"));
        assertFalse(OneUtils.isValidEmail("ayse@"));
        // A comma is read as the decimal separator.
        assertEquals(12.5, OneUtils.parseDecimal("12,5"), 0);
        // The upper-casing makes the check independent of the hex case bytesToHex uses.
        assertEquals("A1B2", OneUtils.bytesToHex(new byte[]{(byte) 0xA1, (byte) 0xB2}).toUpperCase());
    }

    @Test
    public void orderAmountsAreScaled() {
        OrderDetails order = new OrderDetails();
        order.Amount = 15000;
        order.ProductUnitPrice = 7500;
        order.DiscountedUnitPrice = 6000;
        order.RedemptionPoints = 1999;
        // Amounts are hundredths and unit prices thousandths: 150.00 / 7.500 = 20 litres and
        // 150.00 / 6.000 = 25.
        assertEquals(150f, order.getTotal(), 0);
        assertEquals(20f, order.getAmount(), 0);
        assertEquals(25f, order.getDiscountedAmount(), 0);
        // 1999 points give 19 with the remainder dropped.
        assertEquals(19, order.getAvailablePoints());
        // The litres: at the pump price, or at the discounted price for loyalty type 1.
        assertEquals(20f, order.getQuantity(), 0);
        order.TypeOfLoyality = 1;
        assertEquals(25f, order.getQuantity(), 0);
        // The parcelable order built with the same amount and prices yields the pump-price 20.
        assertEquals(20f, new ParcalableOrderDetails("TP0001", "", "", "1", 15000, "TRY", "", "", "", 2, 6000, 7500, 1999, 0).getQuantity(), 0);
    }

    @Test
    public void theDeviceFingerprintTakesAnyModelName() throws Exception {
        // A model name with non-ASCII letters and a space must still give a 32-long fingerprint.
        ShadowBuild.setModel("Türkçe Telefon");
        assertEquals(32, new AndroidMobileDeviceInfo(RuntimeEnvironment.getApplication()).calculateDeviceFingerPrint().length);
    }

    @Test
    public void cardServiceRepliesAreParsed() {
        C4netResponse ok = CardRequest.parseResponse("{\"responseCode\":\"0\",\"responseDesc\":\"Success\",\"url3D\":\"\",\"url3DSuccess\":\"\",\"url3DError\":\"\"}");
        // A reply counts as a success only with code 0 and all three 3-D URL fields present, even
        // empty ones.
        assertTrue(ok.getResult());
        C4netResponse missing = CardRequest.parseResponse("{\"responseCode\":\"0\",\"responseDesc\":\"Success\"}");
        assertFalse(missing.getResult());
        assertEquals("Response parse error", missing.getResponseDescription());
        // An empty body is reported as a connection error.
        assertEquals("E_INTERNET_CONNECTION", CardRequest.parseResponse("").getResponseCode());
        C4netResponse secure = PurchaseRequest.parseResponse("{\"responseCode\":\"5001\",\"responseDesc\":\"3D\",\"url3D\":\"u\",\"url3DSuccess\":\"s\",\"url3DError\":\"e\"}");
        // Code 5001 is not a success, but its 3-D URLs are kept for the pin page.
        assertFalse(secure.getResult());
        assertEquals("s", secure.getUrl3dSuccess());
        C4netResponse list = CardListResponse.parseCardList("{\"responseCode\":\"0\",\"responseDesc\":\"ok\",\"cardList\":[{\"CardAlias\":\"a\",\"MaskedPan\":\"4***1111\",\"CardToken\":\"T\"}]}");
        assertEquals("T", list.getCardList().get(0).getCardToken());
        // Text that is not JSON makes parseCardList return null rather than a failed response.
        assertEquals(null, CardListResponse.parseCardList("not json"));
    }
}
