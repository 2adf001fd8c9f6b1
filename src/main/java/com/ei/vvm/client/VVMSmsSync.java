/*
 * Reads a sync text that starts with "//VVM:SYNC:" into an event type, message uid, new-message
 * count, type, source number, length and deposit time, or takes four of these directly through the
 * second constructor. parse strips the header, splits on ';' and then '=', and fills one field per
 * known key; any failure stops it silently, keeping fields already set. Since parse is public,
 * calling it again on the same object replaces only the keys present in the new text.
 */
package com.ei.vvm.client;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VVMSmsSync {

	public String SmsSync;
	private VVMSyncEvents Eventtype;
	private String Type;
	private String SrcNumber;
	private Date DepositTime;
	private int NumberNewMessages;
	private String MessageUid;
	private String MessageLength;

	public final static String MESSAGE_HEADER = "//VVM:SYNC:";
	
	public VVMSyncEvents getEventtype() {
		return Eventtype;
	}

	public void setEventtype(VVMSyncEvents eventtype) {
		Eventtype = eventtype;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getSrcNumber() {
		return SrcNumber;
	}

	public void setSrcNumber(String srcNumber) {
		SrcNumber = srcNumber;
	}

	public Date getDepositTime() {
		return DepositTime;
	}

	public void setDepositTime(Date depositTime) {
		DepositTime = depositTime;
	}
	
	public int getNumberNewMessages() {
		return NumberNewMessages;
	}

	public void setNumberNewMessages(int numberNewMessages) {
		NumberNewMessages = numberNewMessages;
	}

	public String getMessageUid() {
		return MessageUid;
	}

	public void setMessageUid(String messageUid) {
		MessageUid = messageUid;
	}

	public String getMessageLength() {
		return MessageLength;
	}

	public void setMessageLength(String messageLength) {
		MessageLength = messageLength;
	}

	/**
	 * Declares ParseException, but parse catches everything, so this constructor never throws.
	 */
	public VVMSmsSync(String sms) throws ParseException {
		parse(sms);
	}

	public VVMSmsSync(VVMSyncEvents syncType, String type, String srcNumber,
			Date depositTime) {
		Eventtype = syncType;
		Type = type;
		SrcNumber = srcNumber;
		DepositTime = depositTime;
	}

	public void parse(String sms) throws ParseException {
		try {

			if (sms.startsWith(MESSAGE_HEADER)) {
				
				String tabSync[] = sms.replace(MESSAGE_HEADER, "").split(";");
				for(String x:tabSync){
					// With no limit, an '=' inside a value cuts it short, e.g. "s=a=b" gives "a";
					// a known key with nothing after '=' leaves no temp[1] and stops the loop.
					String temp[] = x.split("=");
					
					if (temp[0].equals("ev")) {
						// Only "NM", "MBU" and "GU" are accepted, case-sensitively; any other code
						// throws and skips the remaining pairs.
						Eventtype = parseSyncSms(temp[1]);
						
					}
					else if(temp[0].equals("id")){
						MessageUid = temp[1];						
					}
					else if(temp[0].equals("c")){
						NumberNewMessages = Integer.parseInt(temp[1]);
						
					}
					else if(temp[0].equals("t")){
						Type = temp[1];
					}
					else  if(temp[0].equals("s")){
						SrcNumber = temp[1];
						
					}
					else if(temp[0].equals("l")){
						MessageLength = temp[1];
						
					}
					else if(temp[0].equals("dt")){
						// A malformed date yields null here rather than stopping the loop.
						DepositTime = ParseStringToDate(temp[1]);
					}
				}	
	
				
				
			} else {
				throw new ParseException("Header incompatible", 0);
			}

		} catch (Exception e) {

		}

	}

	private Date ParseStringToDate(String sDate)
	{
		// Expects day/month/four-digit year, 24-hour hours and minutes, then a numeric zone offset
		// such as +0100; a fresh formatter per call means no instance is shared between threads.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm Z");
		
		try
		{
			Date date = formatter.parse(sDate); 
			return date;
		}
		catch (Exception e) {
		}
		return null;
	}
	
	private Date test(String date)
	{
		String MY_FORMAT = "dd/MM/yyyy HH:mm Z";
	     SimpleDateFormat sdf = new SimpleDateFormat(MY_FORMAT);
	     Date parsedDate = null;

	    try {
				parsedDate = sdf.parse(date);
		} catch (ParseException e) {
		}
	    
	    
		return parsedDate;
		
	}
	
	public VVMSyncEvents parseSyncSms(String status) throws ParseException
	{
		if (status.equals("NM"))
			return VVMSyncEvents.NewMessage;
		else if (status.equals("MBU"))
			return VVMSyncEvents.MailboxUpdate;
		else if (status.equals("GU"))
			return VVMSyncEvents.Greetings;
		else
		{			
			throw new ParseException("Erreur parse SmsSync", 0);
		}
		
		
	}

}
