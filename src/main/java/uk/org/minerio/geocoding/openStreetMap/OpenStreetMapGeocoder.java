/*
 * Reverse-geocodes a position with the Nominatim reverse service of OpenStreetMap: each lookup
 * builds a query URL from latitude, longitude and a zoom level, fetches the XML reply over HTTP
 * and hands it to XPathProcessor, which yields either a StreetAddress or a formatted address
 * string. The request helper clears the serviceResponse field, runs one inner HttpTask whose
 * callback stores the reply body in that field, and reports success only when the task returned
 * true and a body was stored. Callers read the field right after, so every read depends on the
 * helper having just run. The formatted-address lookups also keep the parsed status for
 * getResponseStatus.
 */
package uk.org.minerio.geocoding.openStreetMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Vector;

import uk.org.minerio.control.Connection;
import uk.org.minerio.control.ConnectionFactories;
import uk.org.minerio.geocoding.GPSCoordinate;
import uk.org.minerio.geocoding.Geocoder;
import uk.org.minerio.geocoding.StreetAddress;
import uk.org.minerio.swing.HttpTask;
import uk.org.minerio.util.MineRioLog;

/**
 * 
 * This class allows Reverse Geocoding of latitude longitude and zoom level data
 * to give the nearest address.
 * 
 */
public class OpenStreetMapGeocoder implements Geocoder {

	private static final String OPENSTREETMAP_API_URL = " http://nominatim.openstreetmap.org/reverse?format=xml&lat=";
	private static final String LONGITUDE_PARAM = "&lon=";
	private static final String ZOOM_PARAM = "&zoom=";
	private static final String ADDRESSDETAIL_PARAM = "&addressdetails=1";
	private static final String GOOGLE_MAPS_API_URL_SENSOR = "&sensor=true";
	private static String COMMA = ",";
	/**
	 * Timeout handed to HttpTask for each request; HttpTask decides its unit.
	 */
	private static final int TIMEOUT = 10;
	
	/**
	 * Reply body of the latest request on this instance, reset to null before each request and set
	 * only by the inner task's callback.
	 */
	private	String 	serviceResponse;
	/**
	 * Status parsed from the latest formatted-address reply; getAddress leaves it untouched, and
	 * it stays null until such a reply is parsed.
	 */
	private	String	responseStatus;

	public OpenStreetMapGeocoder()
	{
	}
	
	@Override
	public StreetAddress getAddress(GPSCoordinate lonLat) {
		
		// For latitude 51.5 and longitude -0.12 the query ends
		// "lat=51.5&lon=-0.12&zoom=18&addressdetails=1"; the zoom is fixed at 18 here.
		final String openStreetMapsServiceUrl = OPENSTREETMAP_API_URL 
			+ lonLat.getLat() + LONGITUDE_PARAM + lonLat.getLng()
			+ ZOOM_PARAM + 18
			+ ADDRESSDETAIL_PARAM;
		
		if (isOpenStreetMapServiceResponse(openStreetMapsServiceUrl))
		{
			final XPathProcessor xpp		= new XPathProcessor( getOpenStreetMapServiceResponse() );
			final StreetAddress retAddr		= xpp.parseAsAddress();
			
			return retAddr;
		}
		else
		{
			// No reply body was read, so there is nothing to parse.
			return null;
		}
	}
	
	@Override
	public String getFormattedAddress(GPSCoordinate lonLat) {
		
		// Delegates to the two-argument overload, so the zoom is 18 and the status is recorded.
		return getFormattedAddress(lonLat.getLat(), lonLat.getLng());
	}
	
	/**
	 * Returns the formatted address at the given position, looked up at zoom level 18,
	 * or <code>null</code> if the service gave no response.
	 */
	@Override
	public String getFormattedAddress(double latitude, double longitude) {
		
		final String openStreetMapsServiceUrl = OPENSTREETMAP_API_URL 
			+ latitude + LONGITUDE_PARAM + longitude
			+ ZOOM_PARAM + 18
			+ ADDRESSDETAIL_PARAM;
	
		if (isOpenStreetMapServiceResponse(openStreetMapsServiceUrl))
		{
			final XPathProcessor xpp		= new XPathProcessor( getOpenStreetMapServiceResponse() );
			
			responseStatus = xpp.getStatus();
			
			final String retAddr			= xpp.getFormattedAddress();
			
			return retAddr;
		}
		else
		{
			return null;
		}
	}

	
	@Override
	public String getFormattedAddress(double latitude, double longitude, int zoom) {
		final String openStreetMapsServiceUrl = OPENSTREETMAP_API_URL 
			+ latitude + LONGITUDE_PARAM + longitude
			+ ZOOM_PARAM + zoom
			+ ADDRESSDETAIL_PARAM;
	
		if (isOpenStreetMapServiceResponse(openStreetMapsServiceUrl))
		{
			final XPathProcessor xpp		= new XPathProcessor( getOpenStreetMapServiceResponse() );
			
			responseStatus = xpp.getStatus();
			
			final String retAddr			= xpp.getFormattedAddress();
			
			return retAddr;
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public GPSCoordinate geocode(StreetAddress address)
	{
		// TODO: implement
		GPSCoordinate ret = null;
		return ret;
	}
	
	private void setOpenStreetMapServiceResponse( String s )
	{
		serviceResponse = s;
	}
	
	private String getOpenStreetMapServiceResponse()
	{
		return serviceResponse;
	}
	
	@Override
	public String getResponseStatus()
	{
		return responseStatus;
	}

	/**
	 * Sends the request and waits for the task's result. Returns false on an unknown host, when
	 * the task returns false, or when no response body was read. Other IO failures are rethrown unchecked.
	 */
	private boolean isOpenStreetMapServiceResponse( final String openStreetMapsServiceUrl )
	{
		boolean retBool = false;
		final List<HttpTask> httpTasks = new Vector<HttpTask>();
		// Clearing first means a failed read leaves null rather than the previous request's reply,
		// which the check below relies on.
		setOpenStreetMapServiceResponse(null);

		try 
		{
			httpTasks.add( new OpenStreetMapsServiceTask( openStreetMapsServiceUrl ) );
			retBool = true;
			// Each task is called only while every earlier one returned true; with the single task
			// added above this is just its result.
			for (HttpTask task : httpTasks)
			{
				if ( retBool )
				{
					retBool = task.call();
				}
			}
			// The callback swallows read errors, so a task can return true with nothing stored;
			// the body has to be checked as well.
			retBool = retBool && getOpenStreetMapServiceResponse() != null;
		} 
		catch (MalformedURLException mfe)
		{
			// The task's constructor turns the string into a URL, so a malformed string surfaces
			// here as an unchecked exception.
			throw new RuntimeException(mfe);
		} 
		catch (UnknownHostException uhe)
		{
			// the service cannot be reached, so no response is available
			retBool = false;
		} 
		catch (IOException ioe)
		{
			// Reached only for IOExceptions other than UnknownHostException, which the earlier
			// catch turns into false; swapping the two catches would not compile.
			throw new RuntimeException(ioe);
		}
		return retBool;
		
	}


	private final class OpenStreetMapsServiceTask extends HttpTask
	{
	
		OpenStreetMapsServiceTask( final String locationStringURL ) throws MalformedURLException
		{
			super(	ConnectionFactories.fromURL(new URL(locationStringURL)), TIMEOUT);
		}
	
		@Override
		public void onSuccessfulConnection( final Connection httpURLConnection )
		{
			BufferedReader br = null;
	        try
	        {
		        final StringBuilder sb 	= new StringBuilder();
		        String response;
		        
		        // The body is decoded as UTF-8.
		        br 				= new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
		        
		        // readLine drops line terminators, so the stored body is every line joined with
		        // nothing between them.
		        while ((response = br.readLine() ) != null)
		            sb.append(response);
	
		        // Stored only after the whole body is read; an IOException partway through leaves
		        // the field null.
		        setOpenStreetMapServiceResponse(sb.toString());
		        br.close();
		        httpURLConnection.disconnect();
	        }
	        catch (IOException ex)
	        {
	        	// On failure the reader, if it was opened, is closed and the connection
	        	// disconnected before logging; an IOException while closing is ignored.
	        	try
	        	{
	        		if ( br != null )
	        		{
			        	br.close();
	        		}
		        	httpURLConnection.disconnect();
	        	}
	        	catch ( IOException ioEx )
	        	{
		        	// already logging exception anyway, so don't need to use another
		        	// MineRioLog method
	        	}
	        	MineRioLog.logError(OpenStreetMapsServiceTask.class, "Error attempting to retrieve ncodecs", ex);
	        }
		}
	}
	
	@Override
	public String toString()
	{
		// Fixed display name for this geocoder.
		return "OpenStreetMap";
	}
}
