package com.ei.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.ei.EIApplication;
import com.ei.utils.Log;

import java.util.ArrayList;

public class EILocationProvider implements LocationListener {

	/**
	 * Accuracy under which a new non GPS location replaces a non GPS last location.
	 */
	private static final float NETWORK_ACCEPTABLE_ACCURACY = 40f;
	/**
	 * Default maximum age of a valid location, in milliseconds.
	 */
    private static final int LOCATION_MAX_AGE = 1000 * 60 * 5;
	/**
	 * Singleton.
	 */
	public static EILocationProvider instance = null;

    /**
     * Observers waiting for new location.
     * {@link LocationListener} are spread to every observer in {@link com.ei.location.EILocationProvider#onLocationChanged(android.location.Location) EILocationProvider.onLocationChanged(Location)}
     */
	private final ArrayList<EILocationObserver> observers = new ArrayList<EILocationObserver>();
	
	/**
	 * System location manager.
	 */
	private LocationManager locationManager = null;
	/**
	 * Does device support GPS provider.
	 */
	private boolean gpsProvider = false;
	/**
	 * Does device support Network provider.
	 */
	private boolean networkProvider = false;
    /**
     * Custom values for Max age of a valid location.
     */
    private int customLocationMaxAge = LOCATION_MAX_AGE;

	/**
	 * Last location known.
	 */
	private Location lastLocation = null;


    /**
     * On Android 6/Marshmallow and later, a **dangerous** permission *cannot be added by the System*.
     * <br>User have to grant the permission.
     * <br>This done, *list provider accordingly*.<br>
     * Note :
     * <br>GPS is <code>ACCESS_FINE_LOCATION</code> .
     * <br>Network is <code>ACCESS_COARSE_LOCATION</code> (and <code>ACCESS_FINE_LOCATION</code>).
     *
     * @param context will be used to @see ContextCompat.checkSelfPermission.
     *                This is the Activity Context in most situation
     *                except in *Service* Context cause *there is no Activity*.
     */
	private EILocationProvider(Context context) {
		// Only the context passed to the first getInstance call is used here, because the instance
		// is created once.
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Prepare listing supported Provider (GPS and/or Network Provider) :
        initProviders(context);
	}

    private void initProviders(final Context context) {
        // Each provider counts as present only if its permission is granted and the manager knows
        // it, so a denied permission looks the same as missing hardware.
        if (ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
            gpsProvider = true;
            Log.d("Found GPS provider");
        } else {
            gpsProvider = false;
            Log.d("GPS provider not found Or no Permission");
        }
        if (ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
            networkProvider = true;
            Log.d("Found Network provider");
        } else {
            networkProvider = false;
            Log.d("Network provider not found Or no Permission");
        }
    }

    /*
     *  To *force* the max age of a valid location.
     */
    public void setCustomLocationMaxAge(int customLocationMaxAge){
         this.customLocationMaxAge = customLocationMaxAge;
    }

    /**
     * Singleton : instanciate or get the single instance.
     *
     * @param context used to instanciate
     * @return {@link com.ei.location.EILocationProvider#instance instance}
     */
	public static EILocationProvider getInstance(Context context) {
		if (instance == null) {
            // Lazy creation with no locking, so the first call must happen before any concurrent
            // use.
            instance = new EILocationProvider(context);
		}
		return instance;
	}

	/**
	 * Add an observer to listen to location.
	 *
	 * @param observer to {@link #observers each observer}
	 */
	
	public void addObserver(EILocationObserver observer) {
		this.addObserver(observer, 0L, 0f);
	}

    /**
     * Add an observer to listen to location with specific minTime and minDistance when observers list is *empty*.
     * <br>IF IT'S A BRAND NEW LIST BUILD, <br>Call the {@link android.location.LocationManager#requestLocationUpdates(String, long, float, android.location.LocationListener) LocationManager.requestLocationUpdates(...)}.
     *
     * @param observer to {@link #observers each observer}
	 * @param minTime minimum time intervall between location update, in milliseconds
	 * @param minDistance minimum distance difference between location update, in meters
	 */
	public void addObserver(EILocationObserver observer, long minTime, float minDistance) {
		if (!observers.contains(observer)) {
			Log.v("Adding observer " + observer);
			// Updates are requested only when the first observer arrives; later observers share
			// them, and their minTime and minDistance are ignored.
			if (observers.isEmpty()) {
                // On Android 6 and over, user haven't granted permission at first launch:
                if (!gpsProvider && !networkProvider &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // As soon as user have granted Permission, prepare listing Provider.
                    Context context = (observer instanceof Context)?
                            (Context)observer : EIApplication.getResourcesContext();
                    Log.v("init providers");
                    // When both flags are false, the providers are checked again so that a
                    // permission granted after launch takes effect without recreating the
                    // singleton.
                    initProviders(context);
                }
                if(gpsProvider) {
					Log.v("request GPS location");
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);
				}
				if(networkProvider) {
					Log.v("request network location");
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, this);
				}
			}
			observers.add(observer);
			// A new observer is given the cached or last known location straight away, before any
			// fresh fix arrives.
			Location lastLocation = getLastLocation(); 
			if(lastLocation != null) {
				Log.v("Last location - latitude: " + lastLocation.getLatitude() + " longitude: " + lastLocation.getLongitude() + " accuracy: " + lastLocation.getAccuracy());
				observer.onLocationChanged(lastLocation);
			}
		}

	}
	
	/**
	 * Remove observer.
	 * @param observer to be removed
	 */
	public void removeObserver(EILocationObserver observer) {
		Log.v("Removing observer " + observer);
		observers.remove(observer);
		// Updates stop only when the list becomes empty, and removing an unknown observer can
		// still trigger this.
		if(observers.isEmpty() && locationManager != null) {
			locationManager.removeUpdates(this);
			Log.v("No more observers, stop updates");
			
		}
	}
	
	/**
	 * 
	 * @return {@link com.ei.location.EILocationProvider#lastLocation}.
	 */
	public Location getLastLocation() {
		return getLastLocation(true);
	}
	
	/**
     * Validate or reset {@link com.ei.location.EILocationProvider#lastLocation} and
     * update with {@link com.ei.location.EILocationProvider#locationManager}'s last location if asked.
	 * 
	 * @param withLastKnown (re)set private lastLoaction by locationManager.getLastKnownLocation("..")
	 * @return lastLoaction
	 */
	private Location getLastLocation(boolean withLastKnown) {
		// does last location stored is still valid
		if(lastLocation != null && !isValidLocation(lastLocation)) {
			lastLocation = null;
		}
		
		// The network fix is forced in first, even when it is null. The GPS fix then goes through
		// the normal selection rules, so a fresher GPS fix can replace it.
		if(withLastKnown && lastLocation == null) {
			// no still no location
			// check existing location from gps & network
			if(networkProvider) {
				setLastLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER), true);
			}
			if(gpsProvider) {
				setLastLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
			}
			// A last known fix older than the maximum age is no current position either.
			if(lastLocation != null && !isValidLocation(lastLocation)) {
				lastLocation = null;
			}
		}
			
		
		return lastLocation;
	}
	
	/**
     * Method that select/set new {@link com.ei.location.EILocationProvider#lastLocation}
     * from location fetched using previous and new location, also with accuracy.
     *
     * @param location fetched location
     * @return the resulting last location
     */
	private Location setLastLocation(Location location) {
		return setLastLocation(location, false);
	}
	
	// when forced, the given location replaces the last location unconditionally
	private Location setLastLocation(Location location, boolean force) {
		// A forced value, null included, replaces the stored one without any age or accuracy
		// checks.
		if(force) {
			this.lastLocation= location;
		}
		else if(location != null) {
			// check for null in memory last location
			if(lastLocation == null) {
				this.lastLocation = location;
			}
			else {
				// check last location validity
				if(!isValidLocation(lastLocation)) {
					// accept a newer location, otherwise drop an expired GPS last location
					if(isNewerLocation(location,lastLocation)) {
						this.lastLocation = location;
					}
					else if(isFineLocation(lastLocation)) {
						// An expired GPS fix is dropped rather than kept when the new fix is
						// older; an expired network fix stays in place.
						this.lastLocation = null;
					}
				}
				else if(isNewerLocation(location,lastLocation)) {
					// keep fine location
					if(lastLocation.hasAccuracy() && location.hasAccuracy()) {
						if(isFineLocation(location)){
							this.lastLocation = location;
						}
						else if(!isFineLocation(lastLocation) && location.getAccuracy() < NETWORK_ACCEPTABLE_ACCURACY
								|| location.getAccuracy() < lastLocation.getAccuracy()) {
							this.lastLocation = location;
						}
					}
					else if(location.hasAccuracy()) {
						// A new fix with an accuracy value replaces a stored one that has none; a
						// new fix without one is never taken here.
						this.lastLocation = location;
					}
				}
			}
		}
		return lastLocation;
	}
	
	/**
	 * 
	 * @param location
	 * @return true if location's provider is a {@link android.location.LocationManager#GPS_PROVIDER inner constant}
	 */
	public static boolean isFineLocation(Location location) {
		return LocationManager.GPS_PROVIDER.equals(location.getProvider());
	}
	
	/**
	 * Check that location received is not deprecated by checking its time.
	 * <p/>
	 * <i>Note that if private attribute {@link com.ei.location.EILocationProvider#instance instance}
     * (singleton) is (currently) null, the check will use local {@link com.ei.location.EILocationProvider#LOCATION_MAX_AGE private constant}
     * instead of {@link com.ei.location.EILocationProvider#customLocationMaxAge private custom}.
	 * </i>
	 * @param location
     * @return true if Location received is *not deprecated*.
	 */
	public static boolean isValidLocation(Location location) {
		// Reads the singleton's custom age when one exists, so this static check depends on
		// whether getInstance has already run.
		int customLocationMaxAge = (instance == null)? LOCATION_MAX_AGE:
                instance.customLocationMaxAge;
        // With the default of 300000 ms, a fix taken 4 minutes ago is valid and one taken 6
        // minutes ago is not.
        return System.currentTimeMillis()-location.getTime() <= customLocationMaxAge;
	}
	
	/**
	 * Compare location age.
	 * @param newerlocation
	 * @param thanLocation
	 * @return true if "newerlocation" has been generated or updated after/now
	 */
	public static boolean isNewerLocation(Location newerlocation, Location thanLocation) {
		// Equal timestamps count as newer, so a fix with the same time can still replace the
		// stored one.
		return newerlocation.getTime()>=thanLocation.getTime();
	}
	
	/**
	 * 
	 * @return true if at least one of the gps or network provider is available
	 */
	public boolean areLocationServicesAvailable() {
		return gpsProvider||networkProvider;
	}
	
	/**
	 * 
	 * @return true if GPS provider is available and enabled
	 */
	public boolean isFineLocationEnabled() {
		return gpsProvider && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * 
	 * @return true if Network provider is available and enabled
	 */
	public boolean isCoarseLocationEnabled() {
		return  networkProvider && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);	
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// do not update if locationChanged come at the same time
		synchronized(this) {
			// Passing false keeps a stale last known location from suppressing or competing with a
			// live update.
			Location lastLocation = getLastLocation( false); // without falling back to last known locations
			if(lastLocation != null) {

                Log.v("Last location - latitude: " + lastLocation.getLatitude() + " longitude: " + lastLocation.getLongitude() + " accuracy: " + lastLocation.getAccuracy());
                // Exact double equality is used, so any tiny change in coordinates still goes on
                // to be processed.
                if(lastLocation.getLatitude()  == location.getLatitude() &&
                        lastLocation.getLongitude() == location.getLongitude()) {
                    // do not continue if exact same coordinates
                    Log.v("Last location == new location : abort");
                    return;
                }
            }

			if(location != null) {
				Log.v("New location - latitude: " + location.getLatitude() + " longitude: " + location.getLongitude() + " accuracy: " + location.getAccuracy());
			}
			// check if new location must be saved
			Location newLocation = setLastLocation( location); // keep existing if it's the one
			// Identity comparison: observers are notified only when this exact object became
			// lastLocation.
			if(newLocation == location) {
                Log.e("EILocationChanged: onLocationChanged: notify observer");
				// notify observers if new location saved
				synchronized(this) { // prevent async call from observers
					for(EILocationObserver observer : observers) {
						observer.onLocationChanged(location);
					}
				}
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// propagate to observer
		for(EILocationObserver observer : observers) {
			observer.onProviderDisabled(provider);
		}
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		if(!observers.isEmpty()) {
			// Updates are requested again with 0 ms and 0 m, not with the intervals given in
			// addObserver.
			locationManager.requestLocationUpdates(provider, 0L, 0f, this);
		}
		// propagate to observer
		for(EILocationObserver observer : observers) {
			observer.onProviderEnabled(provider);
		}
		
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if(!observers.isEmpty() && status == LocationProvider.AVAILABLE) {
			// Only an AVAILABLE status triggers the new request; other statuses are just forwarded
			// to observers.
			locationManager.requestLocationUpdates(provider, 0L, 0f, this);
		}
		// propagate to observer
		for(EILocationObserver observer : observers) {
			observer.onStatusChanged(provider,status,extras);
		}
		
	}

	public interface EILocationObserver {
		public void onLocationChanged(Location location);
		public void onProviderDisabled(String provider);
		public void onProviderEnabled(String provider);
		public void onStatusChanged(String provider, int status, Bundle extras);
	}
}
