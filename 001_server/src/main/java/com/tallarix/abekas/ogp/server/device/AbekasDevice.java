package com.tallarix.abekas.ogp.server.device;

import com.tallarix.abekas.ogp.server.internal.wrapper.Abekas;
import com.tallarix.abekas.ogp.server.panelinterface.PanelInterface;
import com.tallarix.common.oglml.utils.JsonParserUtils;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.gear.device.IAlwaysRemovableDevice;
import com.tallarix.gear.device.json.JsonDeviceLink;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParamTable;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.cmd.Command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Device implementation for Abekas
 */

public class AbekasDevice extends Device implements IAlwaysRemovableDevice{
	
	//Whether the device initialization completed.
	private boolean initFinished = false;
	
	//The controller to use
	private Abekas controller;
	
	/**
	 * Handles the "mira." and "explorer." parameter changes and commands. It is created only after
	 * the controller has connected.
	 */
	private PanelInterface panelInterface;

	/**
	 * Instantiates a new Abekas device.
	 *
	 * @param gf the gf
	 */
	public AbekasDevice(GearFrame gf, boolean express) {
		super(0, gf);
		// The parameter definition is loaded before the controller and panel interface are
		// created.
		initDevice();
		
		controller = new Abekas();
		controller.connect();
		Logger.log(0, "Connected to Abekas.");
		
		panelInterface = new PanelInterface(this, controller, express);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void initDevice(){
		
		// Cleared first, so isInitialized() reports false during a reload and stays false for a
		// closed device.
		initFinished = false;
		if(isClosed()){
			return;
		}
		try{
			// Load the device definition from the bundled resource
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads the whole resource in 1 KB chunks until read returns -1.
			InputStream is = AbekasDevice.class.getResourceAsStream("files/device.ogjson");
			byte[] inBytes = new byte[1024];
			int read = is.read(inBytes);
			while(read >= 0){
				baos.write(inBytes, 0, read);
				read = is.read(inBytes);
			}
			is.close();
			// Produce a string suitable as a parameter to JsonParserUtils.jsonToMap ...
			String jsonString = new String(baos.toByteArray(), "UTF-8");
			Map<String, Object> retMap = JsonParserUtils.getDefault().jsonToMap(jsonString);
			Object payload = retMap.get("payload");
			// Only a Map payload is applied. Any other payload still marks the device as
			// initialized.
			if (payload instanceof Map<?, ?>) {
				JsonDeviceLink.getDefault().intDevice(this, (Map<String, Object>) payload);
			}
			initFinished = true;
			doInitDevice();
		}catch(Exception e){
			initFinished = false;
		}
		// Listeners are notified after both success and failure, but not for a closed device,
		// which returns early.
		notifyStatusChanged();
	}
	
	/**
	 * Put param.
	 *
	 * @param p the p
	 * @return true, if successful
	 */
	@Override
	public boolean putParam(Param<?> p){
		
		//Add the param inside the param table
		ParamTable pTable = getParams();
		
		// With a table present, the parameter is stored directly and always reported as accepted.
		if(pTable != null){
			pTable.put(p);
			return true;
		}
		return super.putParam(p);
	}
	
	@Override
	public void requestParamChange(Param<?> param, Object newValue) throws ParameterEncodingException{
		
		// mira and explorer parameters are handled by the panel interface; other changes are rejected.
		String strOID = param.getOid().getStrOID();
		// A change is rejected by sending the current value back as a SetResponse, so clients
		// return to the unchanged value.
		if (strOID.startsWith("mira.") || strOID.startsWith("explorer.")) {
			panelInterface.handleParamChange(param, newValue);
		}else{
			param.setValue(this, param.getValue(), Param.UpdateType.SetResponse); // keeps original value.
		}
		
	}

	@Override
	public void requestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException{
		
		// mira parameters are handled by the panel interface; other integer values are accepted, the rest rejected.
		String strOID = param.getOid().getStrOID();
		// Only "mira." goes to the panel interface here. Indexed "explorer." changes fall through
		// to the integer or reject paths.
		if (strOID.startsWith("mira.")) {
			panelInterface.handleParamChange(param, index, newValue);
		} else if (param instanceof ParamInt) {
			Integer newV = null;
			// Any Number is accepted and truncated by intValue, e.g. 3.9 becomes 3. Values that
			// are not numbers are rejected.
			if (newValue instanceof Number) {
				newV = ((Number) newValue).intValue();
				param.setValue(this, newV, index, Param.UpdateType.SetResponse);
			} else {
				param.setValue(this, param.getValue(), Param.UpdateType.SetResponse); // keeps original value
			}
		}else{
			param.setValue(this, param.getValue(), Param.UpdateType.SetResponse); // keeps original value.
		}
	}
	

	@Override
	public boolean rebuildParameter(ObjectID oid) {

		return false;
	}

	@Override
	public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh)
			throws ExternalObjectException {
		return null;
	}
	
	public ExternalObject getExternalObject(int oid)
			throws ExternalObjectException {
		return getExternalObject(oid, false);
	}
	
	@Override
	public ExternalObject getExternalObject(int oid, boolean storeInCache)
			throws ExternalObjectException {
		return getExternalObject(oid, storeInCache, false);
	}

	@Override
	public void reboot() throws IOException {

		//Do nothing
	}

	@Override
	public void refreshAll() {
		initDevice();
	}

	@Override
	public boolean isInitialized() {

		return initFinished;
	}

	@Override
	public void savePersistentValues() throws ParameterEncodingException {

		//Do nothing
	}

	@Override
	public void restorePersistentValues() throws ParameterEncodingException {

		//Do nothing
	}
	
	@Override
	protected boolean reallyExecuteCommand(Command c) {
		// Handle Command

		if (c != null) {
			// "reload" re-reads the device definition through refreshAll.
			if ("reload".equals(c.getCommandID().getStrOID())) {
				refreshAll();
				return true;
			}
			else if (c.getCommandID().getStrOID().startsWith("mira_cmd.") || c.getCommandID().getStrOID().startsWith("explorer_cmd.")) {
				return panelInterface.handleCommand(c);
			}
		}
		// A null command or an unrecognised command ID reports false.
		return false;
	}

	/**
	 * Called by the HTTP server with the local address a non-loopback request arrived on.
	 */
	public void changeDeviceIP(String ip) {
		panelInterface.updateIPParam(ip);
	}
}
