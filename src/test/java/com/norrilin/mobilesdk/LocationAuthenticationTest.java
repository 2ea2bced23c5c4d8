/*
 * Drives the controller singleton's location authentication through Robolectric's shadowed
 * location manager and geocoder. It then calls the private applyLocationTests through reflection
 * to see how a card's zip, city, state and country compare with the device's address. Each
 * comparison result is an int: in these tests, 1 is a match, 0 a mismatch, and 2 means location
 * authentication was never enabled. The controller is taken from the activity in setUp and cleaned
 * up in tearDown, so values placed in its private fields do not carry into the next test.
 */
package com.norrilin.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Locale;

/**
 * Location authentication (job 24). It lies behind the licence reply's AssureID flag, which the
 * refusing stand-in never grants, so the tests put a licence in the controller's private
 * licenseDetails field, as a reply would, and hand the private applyLocationTests a card made from
 * reply JSON. The host's location manager and geocoder stand in for the device's.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationAuthenticationTest {

    /**
     * One card reply used by both tests: read as a licence in the first and as a medical card in
     * the second.
     */
    private static final String CARD = "{\"City\":\"SPRINGFIELD\",\"State\":\"IL\",\"Zip\":\"62701\",\"IdCountry\":\"USA\"}";

    private Activity activity;
    private NorrilinAndroidMobileSDKController controller;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = NorrilinAndroidMobileSDKController.getInstance(activity);
    }

    @After
    public void tearDown() {
        NorrilinAndroidMobileSDKController.cleanup();
    }

    @Test
    public void deviceAddressAnswersTheGettersAndTheCardTests() throws Exception {
        // Permission, an enabled network provider and a last known location are all in place
        // before enableLocationAuthentication is called.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(40.0, -89.0));
        setLicence();
        controller.enableLocationAuthentication(activity);

        // The geocoder the controller made answers the next fix with an Illinois address.
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main St, Springfield, IL 62701, USA");
        address.setLocality("Springfield");
        address.setAdminArea("Illinois");
        address.setPostalCode("62701");
        address.setCountryCode("US");
        address.setCountryName("United States");
        // The stubbed address is set before simulateLocation, so the lookup triggered by that
        // location returns it.
        shadowOf((Geocoder) field("geocoder").get(controller)).setFromLocation(Collections.singletonList(address));
        shadowOf(locationManager).simulateLocation(fix(39.8, -89.6));
        // Running the main looper's queued work delivers the simulated location, and whatever the
        // controller posts in response, before the getters are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("62701", controller.getDeviceZipCode());
        assertEquals("Springfield", controller.getDeviceCity());
        // The state comes back as "IL" even though the admin area was set to "Illinois".
        assertEquals("IL", controller.getDeviceState());
        assertEquals("United States", controller.getDeviceCountryName());

        // Zip, city and state match; the card's "USA" is not the country name.
        Card card = applyLocationTests(DriversLicenseCard.licenseCardWithJson(CARD, 0), 0);
        assertEquals(1, card.idLocationZipcodeTestResult);
        assertEquals(1, card.idLocationCityTestResult);
        assertEquals(1, card.idLocationStateTestResult);
        assertEquals(0, card.idLocationCountryTestResult);
    }

    @Test
    public void withoutLocationAuthenticationNothingIsCompared() throws Exception {
        // Without enableLocationAuthentication there is no device address, so the zip getter
        // returns null.
        assertNull(controller.getDeviceZipCode());
        Card card = applyLocationTests(MedicalCard.NorrilinMedicalCardWithJson(CARD), 1);
        // With no device address every field reads 2, which is neither the match value 1 nor the
        // mismatch value 0.
        assertEquals(2, card.idLocationZipcodeTestResult);
        assertEquals(2, card.idLocationCityTestResult);
        assertEquals(2, card.idLocationStateTestResult);
        assertEquals(2, card.idLocationCountryTestResult);
    }

    private static Location fix(double latitude, double longitude) {
        // A network-provider location, the provider the first test enables.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The licence reply's AssureID flag, as a reply would leave it in the controller. */
    private void setLicence() throws Exception {
        LicenseDetails licence = new LicenseDetails();
        licence.setAssureIDAllowed(true);
        field("licenseDetails").set(controller, licence);
    }

    private static Field field(String name) throws Exception {
        // getDeclaredField finds the controller's own private fields, and setAccessible lets the
        // test read and write them.
        Field field = NorrilinAndroidMobileSDKController.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private Card applyLocationTests(Card card, int cardType) throws Exception {
        // The private method is looked up by its exact parameter types (Card, int); any exception
        // it throws arrives wrapped in InvocationTargetException.
        Method method = NorrilinAndroidMobileSDKController.class.getDeclaredMethod("applyLocationTests", Card.class, int.class);
        method.setAccessible(true);
        return (Card) method.invoke(controller, card, cardType);
    }
}
