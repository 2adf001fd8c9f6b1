/*
 * Turns a status text that starts with "//VVM:STATUS:" into typed fields: the header is stripped,
 * the rest is split on ';' into key=value pairs, and each known key fills one field, with st and
 * rc decoded by parseStatus and parseReturnCodes and ipt, g_len and vs_len read as integers. After
 * the loop, the parsed login, password, host, IMAP port and status are combined into a VVMConfig.
 * Any exception stops parsing where it occurs and is swallowed, so an instance may be only partly
 * filled and callers must expect null fields and a null config.
 */
package com.ei.vvm.client;

import java.io.Serializable;
import java.text.ParseException;

public class VVMSmsStatusResponse implements Serializable {

	
	/**
	 * Shared placeholder built by the private constructor: its status is NotInitialized, its raw
	 * data is that constant's name, and every other field keeps its default of null or 0; being
	 * one static object, a setter called on it is seen by every holder.
	 */
	public static VVMSmsStatusResponse NotInitalized = new VVMSmsStatusResponse();
	
	private VVMConfig vvmConfig;
	
	private VVMStatus vvmStatus;
	private VVMReturnCodes vvmReturnCodes;
	private String rs;
	private String TUI;
	private String destinationNumber;
	private String smtpListeningPort; 
	private String login; 
	private String password; 
	private String serverHost; 
	private int serverIMAPPort; 
	private String iccid;
	private String lang; //Choix langue messagerie vocale
	private String passwordLength; //Longueur mot passe
	private String smtpUsername; //Username SMTP pour envoi mail 
	private String smtpPassword; //Password SMTP pour envoi mail
	private int greetingLength; //Longueur max message personnel
	private int vsLength;
	private String pinCode;
	private String personalGreetings;
	/**
	 * Marked transient, so Java serialization skips it and a deserialized copy returns null from
	 * getRawData.
	 */
	private transient String rawData;
	private String serverCapabilitiesTranscription;
	private String stateTranscriptionService;
	
	public final static String MESSAGE_HEADER = "//VVM:STATUS:";
	
	//Private constructor to init
	private VVMSmsStatusResponse(){
		setVvmStatus(VVMStatus.NotInitialized);
		this.rawData = VVMStatus.NotInitialized.name();
	}
	
	/**
	 * Parse failures never reach the caller: the object is still built, with the fields filled
	 * before the failure and null or 0 for the rest; a null argument leaves every field, rawData
	 * included, null.
	 */
	public VVMSmsStatusResponse(String smsStatus) {
		try{
			parse(smsStatus);
		}
		catch(Exception e){
			
		}
	}
	
	//Parses a "key=value;..." status sms; parse errors are ignored
	private void parse(String sms) throws ParseException{
		// Stored before the header check, so even rejected text can be read back through
		// getRawData.
		this.rawData = sms;
		try{
			if(sms.startsWith(MESSAGE_HEADER)){
				// Example: "//VVM:STATUS:st=R;rc=0;u=a;pw=b;srv=h;ipt=143" yields the pairs st=R,
				// rc=0, u=a, pw=b, srv=h and ipt=143; split drops trailing empty strings, so a
				// final ';' adds no pair.
				String tabStatus[] = sms.replace(MESSAGE_HEADER, "").split(";");
				String temp[] = null;
				// A repeated key is assigned again, so its last value wins; unknown keys match no
				// branch and are skipped, so temp[1] is read only for known keys.
				for(String x : tabStatus){
					// Only the first '=' splits key from value, so a value may hold '=' or be
					// empty; a key with no '=' makes temp[1] throw, which ends parsing and skips
					// the remaining pairs and the config step.
					temp = x.split("=", 2);
					
					if(temp[0].equals("st")){
						// An unknown status letter throws here, ending the loop before later pairs
						// and before the config step.
						this.vvmStatus = parseStatus(temp[1]);
					}
					else if(temp[0].equals("rc")){
						// A number outside 0 to 7 stores null without stopping the loop; only
						// non-numeric text throws.
						this.vvmReturnCodes = parseReturnCodes(temp[1]);
					}
					else if(temp[0].equals("rs")){
						this.rs = temp[1];
					}
					else  if(temp[0].equals("srv")){
						this.serverHost = temp[1];
					}
					else if(temp[0].equals("tui")){
						this.TUI = temp[1];
					}
					else if(temp[0].equals("dn")){
						this.destinationNumber = temp[1];
					}
					else  if(temp[0].equals("ipt")){
						// Non-numeric ipt, g_len or vs_len text makes parseInt throw and stops
						// parsing like any other failure.
						this.serverIMAPPort = Integer.parseInt(temp[1]);
					}
					else if(temp[0].equals("spt")){
						this.smtpListeningPort = temp[1];
					}
					else if(temp[0].equals("u")){
						this.login = temp[1];
					}
					else if(temp[0].equals("pw")){
						this.password = temp[1];
					}
					else if(temp[0].equals("lang")){
						this.lang = temp[1];
					}
					else if(temp[0].equals("pw_len")){
						this.passwordLength = temp[1];
					}
					else if(temp[0].equals("smtp_u")){
						this.smtpUsername = temp[1];
					}
					else if(temp[0].equals("smtp_pw")){
						this.smtpPassword = temp[1];
					}
					else if(temp[0].equals("g_len")){
						this.greetingLength = Integer.parseInt(temp[1]);
					}
					else if(temp[0].equals("vs_len")){
						this.vsLength = Integer.parseInt(temp[1]);
					}
					else if(temp[0].equals("pm")){
						this.pinCode = temp[1];
					}
					else if(temp[0].equals("gm")){
						this.personalGreetings = temp[1];
					}
					else if(temp[0].equals("vtc"))
					{
						this.serverCapabilitiesTranscription = temp[1];
					}
					else if(temp[0].equals("vt"))
					{
						this.stateTranscriptionService = temp[1];
					}
				}
				
				// The full config needs u, pw and srv to have been read; otherwise the config
				// carries only the status, which is null if no st pair was read.
				if(login != null && password != null 
						&& serverHost != null && serverIMAPPort != -1){
					this.vvmConfig = new VVMConfig(login, password,
							serverHost, serverIMAPPort, vvmStatus);
				}
				else{
					this.vvmConfig = new VVMConfig(vvmStatus);
				}
			
			}
			else{
				// Caught by the handler below like every other exception, so parse never throws
				// despite its signature, and vvmConfig stays null for text without the header.
				throw new ParseException("Header incompatible", 0);
			}
		}
		catch(Exception e){
		}
	}
	
	/**
	 * Matches the whole value case-sensitively: "R" gives Ready, while "r" or "RP" throws
	 * ParseException.
	 */
	public VVMStatus parseStatus(String status) throws ParseException{
		if(status.equals("N"))
			return VVMStatus.New;
		else if(status.equals("R"))
			return VVMStatus.Ready;
		else if(status.equals("P"))
			return VVMStatus.Provisioned;
		else if(status.equals("U"))
			return VVMStatus.Unknown;
		else  if(status.equals("B"))
			return VVMStatus.Blocked;
		else{
			throw new ParseException("Erreur parse", 0);
		}
	}
	
	
	public VVMReturnCodes parseReturnCodes(String status) throws ParseException{
		int tmp;
		VVMReturnCodes returnCode;
		try{
			// Non-numeric text such as "x" is rethrown as ParseException; "3" goes on to the
			// switch and becomes MailboxUnknown.
			tmp = Integer.parseInt(status);
		}
		catch (Exception e) {
			throw new ParseException("Erreur Parse vvmReturnCodes", 0);
		}
		
		switch (tmp) {
		case 0:
			returnCode = VVMReturnCodes.Success;
			break;
		case 1:
			returnCode = VVMReturnCodes.SystemError;
			break;
		case 2:
			returnCode = VVMReturnCodes.SubscriberError;
			break;
		case 3:
			returnCode = VVMReturnCodes.MailboxUnknown;
			break;
		case 4:
			returnCode = VVMReturnCodes.NotActivated;
			break;
		case 5:
			returnCode = VVMReturnCodes.NotProvisioned;
			break;
		case 6:
			returnCode = VVMReturnCodes.ClientUnknown;
			break;
		case 7:
			returnCode = VVMReturnCodes.NotInitialized;
			break;
		// Any other number, such as 9 or -1, gives null instead of an error.
		default:
			returnCode = null;
			break;
		}
		
		return returnCode;
	}
	
	
	/**
	 * Null when the header was missing or parsing stopped before the config step.
	 */
	public VVMConfig getVvmConfig() {
		return vvmConfig;
	}

	public void setVvmConfig(VVMConfig vvmConfig) {
		this.vvmConfig = vvmConfig;
	}

	public String getLogin() {
		return login;
	}

	/**
	 * Setters change only their own field; vvmConfig is built once in parse and does not follow
	 * later changes to login, password, host, port or status.
	 */
	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public int getServerIMAPPort() {
		return serverIMAPPort;
	}

	public void setServerIMAPPort(int serverIMAPPort) {
		this.serverIMAPPort = serverIMAPPort;
	}

	/**
	 * NotInitialized only for the shared placeholder; otherwise the value decoded from st, or
	 * null.
	 */
	public VVMStatus getVvmStatus() {
		return vvmStatus;
	}

	public void setVvmStatus(VVMStatus vvmStatus) {
		this.vvmStatus = vvmStatus;
	}

	public VVMReturnCodes getVvmReturnCodes() {
		return vvmReturnCodes;
	}

	public void setVvmReturnCodes(VVMReturnCodes vvmReturnCodes) {
		this.vvmReturnCodes = vvmReturnCodes;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public String getRs() {
		return rs;
	}

	public void setRs(String rs) {
		this.rs = rs;
	}

	public String getTUI() {
		return TUI;
	}

	public void setTUI(String TUI) {
		this.TUI = TUI;
	}

	public String getDestinationNumber() {
		return destinationNumber;
	}

	public void setDestinationNumber(String destinationNumber) {
		this.destinationNumber = destinationNumber;
	}

	public String getSmtpListeningPort() {
		return smtpListeningPort;
	}

	public void setSmtpListeningPort(String smtpListeningPort) {
		this.smtpListeningPort = smtpListeningPort;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * Kept as the raw text of pw_len, not converted to a number.
	 */
	public String getPasswordLength() {
		return passwordLength;
	}

	public void setPasswordLength(String passwordLength) {
		this.passwordLength = passwordLength;
	}

	public String getSmtpUsername() {
		return smtpUsername;
	}

	public void setSmtpUsername(String smtpUsername) {
		this.smtpUsername = smtpUsername;
	}

	public String getSmtpPassword() {
		return smtpPassword;
	}

	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}
	
	
	public int getGreetingLength() {
		return greetingLength;
	}

	public void setGreetingLength(int greetingLength) {
		this.greetingLength = greetingLength;
	}

	public int getVsLength() {
		return vsLength;
	}

	public void setVsLength(int vsLength) {
		this.vsLength = vsLength;
	}

	

	public String getServerCapabilitiesTranscription() {
		return serverCapabilitiesTranscription;
	}

	public void setServerCapabilitiesTranscription(
			String serverCapabilitiesTranscription) {
		this.serverCapabilitiesTranscription = serverCapabilitiesTranscription;
	}

	public String getPinCode() {
		return pinCode;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public String getPersonalGreetings() {
		return personalGreetings;
	}

	public void setPersonalGreetings(String personalGreetings) {
		this.personalGreetings = personalGreetings;
	}
	
	public String getStateTranscriptionService() {
		return stateTranscriptionService;
	}

	public void setStateTranscriptionService(String stateTranscriptionService) {
		this.stateTranscriptionService = stateTranscriptionService;
	}

	/**
	 * Returns the text given to the constructor, header included, even when parsing failed.
	 */
	public String getRawData() {
		return rawData;
	}
	
}
