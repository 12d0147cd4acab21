/*
 * Tracks which voice-call audio routes are available (built-in receiver, built-in speaker, wired
 * headset, Bluetooth headsets) and switches the platform AudioManager between them. start() seeds
 * the route list with the receiver and speaker, obtains the Bluetooth adapter, registers
 * HeadsetReceiver for wired-plug, headset-connection and SCO broadcasts, and asks for the headset
 * profile proxy, whose listener then tries to bring up SCO. Plug and connection events update the
 * shared deviceNames list and currentDevice and report each change through DeviceCallback, while
 * switchDevice() lets the caller pick a route by name. stop() unregisters the receiver, restores
 * the audio mode captured at construction, stops SCO, closes the proxy and drops the list.
 * Audio-mode changes happen only when shouldSetMode() accepts the device model string.
 */
package com.zallarix.audio.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AudioDeviceManager
{
	private final String logTag = "ALLTAG";
	private Context context = null;
	private AudioManager audioManager = null;
	/**
	 * Optional listener; every notifying site checks it for null, so events raised before
	 * setCallback() are not reported.
	 */
	private DeviceCallback callback = null;
	/**
	 * Route names in the order they were added; created lazily by addDevice() and set to null by
	 * stop(). Duplicates are possible: each wired plug-in appends another entry, while Bluetooth
	 * names are guarded by hasDevice().
	 */
	private ArrayList<String> deviceNames = null;
	private BluetoothAdapter bluetoothAdapter = null;
	private BluetoothHeadset bluetoothHeadset = null;
	/**
	 * The first connected headset device chosen when tryConnectHeadset() started SCO; used later
	 * to stop voice recognition and to name the device removed on disconnect.
	 */
	private BluetoothDevice bluetoothDevice = null;
	/**
	 * True only after tryConnectHeadset() has started SCO; cleared by stop() and
	 * tryDisconnectHeadset(). switchDevice()'s Bluetooth branch starts SCO without setting it, and
	 * tryConnectHeadset() returns early while it is true.
	 */
	private volatile boolean scoStarted = false;
	/**
	 * Set while the SCO audio broadcast reports CONNECTING, so that a following DISCONNECTED can
	 * be recognised as a failed connection attempt.
	 */
	private volatile boolean scoConnecting = false;
	/**
	 * Audio mode read at construction; written back by stop(), the speaker and Bluetooth branches
	 * of switchDevice(), wired-headset unplug and Bluetooth disconnect.
	 */
	private int originalAudioMode = 0;
	/**
	 * Mirrors the last speakerphone state chosen by switchDevice(); true only for the speaker
	 * route.
	 */
	private boolean speakerOn = false;
	/**
	 * Name of the active route; written by switchDevice(), plug events and the Bluetooth connect
	 * and disconnect paths, which fall back to the receiver.
	 */
	private volatile String currentDevice = VoiceTypesDef.DEVICE_RECEIVER;	// 默认使用听筒
	private HeadsetReceiver receiver = null;
    /**
     * Receives the headset profile proxy requested in start(). Connection stores the proxy before
     * calling tryConnectHeadset() because that method reads it; disconnection runs
     * tryDisconnectHeadset() while the proxy field is still set, so the device can still be
     * removed and reported.
     */
    private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                bluetoothHeadset = (BluetoothHeadset) proxy;
                tryConnectHeadset();
                Log.i(logTag, "VoiceDevManager ServiceListener headset connected");
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                tryDisconnectHeadset();
                Log.i(logTag, "VoiceDevManager ServiceListener disconnected");
            }
        }
    };


	/**
	 * Receives each route change with its plug status, route kind and display name; Bluetooth
	 * routes are named by the device's Bluetooth name.
	 */
	public interface DeviceCallback
    {
        void onDeviceChanged(VoiceTypesDef.DEVICE_STATUS status, VoiceTypesDef.DEVICE_TYPE type, String name);
    }

	/**
	 * The audio mode is sampled here, once, so the mode active before any call setup can be
	 * restored later. With a null context no AudioManager is obtained and later audio calls are
	 * skipped by their null checks.
	 */
	public AudioDeviceManager(Context context)
    {
        this.context = context;
        if (this.context != null) {
            audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
            originalAudioMode = audioManager.getMode();
        }
    }

    public void setCallback(DeviceCallback cb)
    {
        callback = cb;
    }

    /**
     * 进入通话
     */
    public void start()
    {
        // Receiver and speaker are always offered, and reported in that order, before any
        // Bluetooth or wired detection runs.
        addDevice(VoiceTypesDef.DEVICE_RECEIVER);
        if (callback != null) {
            callback.onDeviceChanged(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN, VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_RECEIVER,
                    VoiceTypesDef.DEVICE_RECEIVER);
        }
        addDevice(VoiceTypesDef.DEVICE_SPEAKER);
        if (callback != null) {
            callback.onDeviceChanged(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN, VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_SPEAKER,
                    VoiceTypesDef.DEVICE_SPEAKER);
        }

        // On API 23 and above the BLUETOOTH permission is checked only when the context is an
        // Activity; a non-Activity context, or an older API level, goes straight to initAdapter().
        // checkSelfPermission returns 0 when granted and -1 when denied, so >= 0 means granted; on
        // denial bluetoothAdapter stays null and no proxy is requested below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android M 权限检查
            if (context instanceof Activity) {
                if (ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH") >= 0) {
                    initAdapter(context);
                    Log.i(logTag, "VoiceDevManager init bluetooth");
                } else {
                    Log.e(logTag, "ERROR VoiceDevManager init bluetooth");
                }
            } else {
                initAdapter(context);
            }
        } else {
            initAdapter(context);
        }
        // The receiver is registered on every start, whether or not a Bluetooth adapter was found,
        // because wired-headset plug events do not depend on it.
        registerReceiver();
        
    	// getProfileProxy is asynchronous; the headset proxy arrives later in
    	// profileListener.onServiceConnected, which is where SCO is actually started.
    	if (bluetoothAdapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
    	}
    	Log.i(logTag, "VoiceDevManager bluetooth start");
    }

    /**
     * 退出通话
     */
    public void stop()
    {
    	// Unregistering first keeps broadcast handlers from adding routes or changing audio state
    	// while the rest of the teardown runs.
    	unregisterReceiver();
        
        if (audioManager != null) {
            // 恢复audio mode
            if (shouldSetMode()) {
                audioManager.setMode(originalAudioMode);
            }

            // SCO is torn down here only if tryConnectHeadset() started it, since SCO started by
            // switchDevice()'s Bluetooth branch does not set scoStarted.
            if (scoStarted) {
            	audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                audioManager = null;
                scoStarted = false;
                Log.i(logTag, "VoiceDevManager stopBluetoothSco");
            }
    	}

    	// The proxy exists only if start() obtained an adapter and onServiceConnected ran; closing
    	// it releases the profile connection requested in start().
    	if (bluetoothAdapter != null && bluetoothHeadset != null) {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    			bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
    			bluetoothHeadset = null;
                Log.i(logTag, "VoiceDevManager closeProfileProxy");
    		}
    	}

        // Dropping the list lets the next start() build a fresh one, so receiver and speaker are
        // not listed twice.
        if (deviceNames != null) {
            deviceNames.clear();
            deviceNames = null;
            Log.i(logTag, "VoiceDevManager clear devices");
        }
        Log.i(logTag, "VoiceDevManager stop");
    }

    /**
     * 切换通话设备
     * @param device 设备名称
     * @return int 是否成功切换
     */
    public int switchDevice(String device)
    {
    	// Starts as the invalid-device error and becomes 0 once a non-null name is handled; the
    	// do/while(false) lets the null check break straight to the return. Any other string, even
    	// one not in deviceNames, is accepted: names other than receiver, speaker and headset fall
    	// through to the Bluetooth branch.
    	int ret = VoiceTypesDef.ERROR_INVALID_DEVICE;
    	
    	do {
    		if (null == device) {
    			break;
    		}
    		
	    	// Receiver route: speaker off and any running SCO stopped, with voice recognition
	    	// ended on the remembered headset device first. On API 11 and above the mode becomes
	    	// MODE_IN_COMMUNICATION, otherwise MODE_IN_CALL, and only when shouldSetMode() agrees.
	    	if (0 == device.compareTo(VoiceTypesDef.DEVICE_RECEIVER)) {
	    		// 使用听筒通话
	    		speakerOn = false;
	    		if (audioManager != null) {
	    			if (shouldSetMode()) {
	    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	    				} else {
	    					audioManager.setMode(AudioManager.MODE_IN_CALL);
	    				}
	    			}
	    			
	    			if (audioManager.isBluetoothScoOn()) {
	    				if (bluetoothHeadset != null && bluetoothDevice != null) {
	    			    	bluetoothHeadset.stopVoiceRecognition(bluetoothDevice);
	    			    }
	    				audioManager.stopBluetoothSco();
	    				audioManager.setBluetoothScoOn(false);
	    			}
	    			audioManager.setSpeakerphoneOn(speakerOn);
	    		}
	    		currentDevice = VoiceTypesDef.DEVICE_RECEIVER;
	    		Log.i(logTag, "VoiceDevManager switchDevice:" + VoiceTypesDef.DEVICE_RECEIVER);
	    	}
	    	else if (0 == device.compareTo(VoiceTypesDef.DEVICE_SPEAKER)) {
	    		// 使用扬声器通话
	    		speakerOn = true;
	    		// Speaker route restores the original mode instead of a communication mode, then
	    		// stops SCO the same way as the receiver branch before turning the speakerphone
	    		// on.
	    		if (audioManager != null) {
	    			if (shouldSetMode()) {
	    				audioManager.setMode(originalAudioMode);
	    			}
	    			
	    			if (audioManager.isBluetoothScoOn()) {
	    				if (bluetoothHeadset != null && bluetoothDevice != null) {
		    				bluetoothHeadset.stopVoiceRecognition(bluetoothDevice);
		    			}
	    				audioManager.stopBluetoothSco();
	    				audioManager.setBluetoothScoOn(false);
	    			}
	    			audioManager.setSpeakerphoneOn(speakerOn);
	    		}
	    		currentDevice = VoiceTypesDef.DEVICE_SPEAKER;
	    		Log.i(logTag, "VoiceDevManager switchDevice:" + VoiceTypesDef.DEVICE_SPEAKER);
	    	}
	    	else if (0 == device.compareTo(VoiceTypesDef.DEVICE_HEADSET)) {
	    		// 使用耳机通话
	    		speakerOn = false;
	    		
	    		// Wired-headset route matches the receiver route except that MODE_IN_COMMUNICATION
	    		// is used on every API level.
	    		if (audioManager != null) {
	    			if (shouldSetMode()) {
	    				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	    			}
	    			
	    			if (audioManager.isBluetoothScoOn()) {
	    				if (bluetoothHeadset != null && bluetoothDevice != null) {
	    			    	bluetoothHeadset.stopVoiceRecognition(bluetoothDevice);
	    			    }
	    				audioManager.stopBluetoothSco();
	    				audioManager.setBluetoothScoOn(false);
	    			}
	    			audioManager.setSpeakerphoneOn(speakerOn);
	    		}
	    		currentDevice = VoiceTypesDef.DEVICE_HEADSET;
	    		Log.i(logTag, "VoiceDevManager switchDevice:" + VoiceTypesDef.DEVICE_HEADSET);
	    	}
	    	else {
	    		// 使用蓝牙通话
	    		speakerOn = false;
	    		
	    		// Bluetooth route: nothing happens if SCO is already on. Otherwise SCO is switched
	    		// on and started, and if the proxy is available the connected device whose name
	    		// equals the requested name gets voice recognition; e.g. switchDevice("HeadsetA")
	    		// with connected HeadsetB and HeadsetA starts it on HeadsetA only, the first match
	    		// ending the loop. The speakerphone is turned off here only when shouldSetMode()
	    		// is true.
	    		if (audioManager != null && !audioManager.isBluetoothScoOn()) {
	    			if (shouldSetMode()) {
	    				audioManager.setMode(originalAudioMode);
	    				audioManager.setSpeakerphoneOn(speakerOn);
	    			}
	    			audioManager.setBluetoothScoOn(true);
	    			audioManager.startBluetoothSco();
		    		
	    			if (bluetoothHeadset != null) {
		    			List<BluetoothDevice> listBlth = bluetoothHeadset.getConnectedDevices();
		    			if (listBlth != null) {
		    				for (int i=0; i<listBlth.size(); ++i) {
		    					BluetoothDevice bd = listBlth.get(i);
		    					if (0 == device.compareTo(bd.getName())) {
			    					bluetoothHeadset.startVoiceRecognition(bd);
							    	Log.i(logTag, "VoiceDevManager startVoiceRecognition:" + device);
		    						break;
		    					}
		    				}
		    			}
		    		}
	    		}
	    	}
	
    		// Reached for every non-null name; currentDevice is set to the caller's exact string,
    		// which for the named routes repeats the assignment made in their branch.
    		ret = 0;
    		currentDevice = device;
    		Log.i(logTag, "VoiceDevManager switchDevice:" + device + " successfully");
    		
    	} while (false);
    	
    	return ret;
    }

    /**
     * 注册音频设备插拔广播
     */
    private void registerReceiver()
    {
    	// The same receiver instance is reused while it exists; unregisterReceiver() nulls it so a
    	// later start() creates a new one.
    	if (receiver == null) {
        	receiver = new HeadsetReceiver();
    	}

    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // 蓝牙状态变化广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        }

        // With a null context the receiver object is still created but never registered.
        if (context != null) {
            context.registerReceiver(receiver, intentFilter);
        }
        Log.i(logTag, "VoiceDevManager register receiver");
    }

    /**
     * 注销音频设备插拔广播
     */
    private void unregisterReceiver()
    {
        if (receiver != null && context != null) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is only logged, and the finally block clears the field either way so a repeated
            // stop() skips this block.
            try {
                context.unregisterReceiver(receiver);
            }
            catch (Exception e) {
            	Log.e(logTag, e.toString());
            }
            finally {
            	receiver = null;
            	Log.i(logTag, "VoiceDevManager unregisterAudioReceiver");
            }
        }
    }
    
	private void initAdapter(Context context)
	{
		// Below API 18 the static default adapter is used; from API 18 the adapter comes from the
		// BluetoothManager system service. If that service is missing, bluetoothAdapter keeps its
		// previous value, null on first use.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			Log.i(logTag, "VoiceDevManager getDefaultAdapter");
		} else {
			BluetoothManager btManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (btManager != null) {
				bluetoothAdapter = btManager.getAdapter();
				Log.i(logTag, "VoiceDevManager getAdapter");
			}
		}
	}

    /**
     * 添加设备到列表
     * @param device 设备名称
     */
    private void addDevice(String device)
    {
        // No duplicate check is made here, so callers that must avoid duplicates test hasDevice()
        // first.
        if (deviceNames == null) {
            deviceNames = new ArrayList<String>();
        }

        deviceNames.add(device);
    }

    /**
     * 从列表中移除设备
     * @param device 设备名称
     */
    private void removeDevice(String device)
    {
        if (deviceNames == null) {
            return ;
        }
        else {
            // Removes only the first entry equal to the name, so a name added twice stays listed
            // once after one removal; a missing name or a null list leaves things unchanged.
            for (int i=0; i<deviceNames.size(); ++i) {
                if (0 == deviceNames.get(i).compareTo(device)) {
                    deviceNames.remove(i);
                    break;
                }
            }
        }
    }


    /**
     * 列表中是否已加入设备
     * @param device 设备名称
     * @return boolean 是否存在
     */
    private boolean hasDevice(String device)
    {
        // Linear scan by exact string comparison; a list not created yet counts as empty and gives
        // false.
        boolean has = false;

        if (deviceNames == null) {
            return has;
        }
        else {
            for (int i=0; i<deviceNames.size(); ++i) {
                if (0 == deviceNames.get(i).compareTo(device)) {
                    has = true;
                    break;
                }
            }
        }

        return has;
    }

    /**
     * 连接蓝牙耳机，设置蓝牙耳机插入信息
     */
    private void tryConnectHeadset()
    {
    // Needs the proxy, so before onServiceConnected runs this only logs. Returning while
    // scoStarted is set keeps a second connection broadcast from restarting SCO.
    if (bluetoothHeadset == null) {
    		// bluetoothHeadset为蓝牙耳机代理
    		Log.e(logTag, "ERROR VoiceDevManager BluetoothHeadset is NULL");
    	}
    	else {
    	    if (scoStarted) {
    	    	Log.e(logTag, "ERROR VoiceDevManager BluetoothHeadset sco already start");
    	    	return ;
    	    }
	    	// Every connected headset whose name is not already listed is added and reported as a
	    	// Bluetooth HFP plug-in, and currentDevice ends on the last new one. For example, with
	    	// newly connected A then B, both are reported and currentDevice becomes B, while the
	    	// SCO code below uses A.
	    	List<BluetoothDevice> blthDevList = bluetoothHeadset.getConnectedDevices();
	        if (blthDevList != null && blthDevList.size() > 0) {
	        	// 可能有多个设备
	        	for (int i=0; i<blthDevList.size(); ++i) {
	        		String deviceName = blthDevList.get(i).getName();
	        		if (!hasDevice(deviceName)) {
	        			// 蓝牙加入列表，使用蓝牙
	                    addDevice(deviceName);
	                    currentDevice = deviceName;
	                    if (callback != null) {
	                        callback.onDeviceChanged(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN, VoiceTypesDef.DEVICE_TYPE.DEVICE_BLUETOOTH_HFP, deviceName);
	                    }
	        		}
	        	}
		    		
	            // With no audio manager the devices are still listed and reported, but SCO is not
	            // started and scoStarted stays false.
	            if (audioManager != null) {
		    		if (shouldSetMode()) {
		                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		            }
		    		// 切换到蓝牙通话自动关闭扬声器
		    		audioManager.setSpeakerphoneOn(false);
		            
		    		// An SCO link already on, such as one started by switchDevice(), is stopped
		    		// first and then started again.
		    		if (audioManager.isBluetoothScoOn()) {
		    			audioManager.stopBluetoothSco();
		    			audioManager.setBluetoothScoOn(false);
		    		}
	                audioManager.setBluetoothScoOn(true);
	                audioManager.startBluetoothSco();
	                // Marking SCO as started makes later tryConnectHeadset() calls return early
	                // and enables the teardown in stop() and tryDisconnectHeadset().
	                scoStarted = true;
	                // 使用第一个已连接的蓝牙设备
	                bluetoothDevice = blthDevList.get(0);
	                bluetoothHeadset.startVoiceRecognition(bluetoothDevice);
	                Log.i(logTag, "VoiceDevManager tryConnectBluetoothHeadset " + bluetoothDevice.getName());
	            }
	            
	            Log.i(logTag, "VoiceDevManager tryConnectBluetoothHeadset successfully");
	        } else {
	        	Log.i(logTag, "VoiceDevManager tryConnectBluetoothHeadset none device connected");
	        }
    	}
    }

    /**
     * 断开蓝牙耳机，设置蓝牙耳机移除信息
     */
    private void tryDisconnectHeadset()
    {
        // Acts only when tryConnectHeadset() started SCO; otherwise the event is only logged. Only
        // the remembered first device is removed and reported, even if other headsets were listed,
        // and currentDevice falls back to the receiver.
        if (scoStarted) {
        	if (bluetoothHeadset != null && bluetoothDevice != null) {
        		removeDevice(bluetoothDevice.getName());
        	    bluetoothHeadset.stopVoiceRecognition(bluetoothDevice);
        	    currentDevice = VoiceTypesDef.DEVICE_RECEIVER;
        	    if (callback != null) {
                    callback.onDeviceChanged(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_OUT, VoiceTypesDef.DEVICE_TYPE.DEVICE_BLUETOOTH_HFP,
                            bluetoothDevice.getName());
                }
        	}
	        // SCO is stopped and the original mode restored even when the proxy or device is gone,
	        // so audio state is reset whenever SCO had been started.
	        if (audioManager != null) {
	            audioManager.stopBluetoothSco();
	            audioManager.setBluetoothScoOn(false);
	            if (shouldSetMode()) {
	            	audioManager.setMode(originalAudioMode);
	            }
	        }
	        scoStarted = false;
	        Log.i(logTag, "VoiceDevManager tryDisconnectBluetoothHeadset successfully");
        }
        else {
        	Log.e(logTag, "ERROR VoiceDevManager tryDisconnectBluetoothHeadset not start");
        }
    }
    
    /**
     * Decides whether any setMode() call is made, by a case-sensitive substring test on
     * Build.MODEL: a model string "Xmi" contains "mi" and gives true, while "XMi" contains none of
     * the three and gives false. It is evaluated, and logged, on every call.
     */
    private boolean shouldSetMode()
    {
    	boolean returns = false;
    	String phoneMod = Build.MODEL;
    	if (phoneMod.contains("MI") || phoneMod.contains("HM") || phoneMod.contains("mi")) {
    		Log.i(logTag, "VoiceDevManager " + phoneMod + " setMode");
    		returns = true;
    	} else {
    		Log.i(logTag, "VoiceDevManager " + phoneMod + " don't setMode");
    		returns = false;
    	}
    	return returns;
    }


    private class HeadsetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Each recognised action is handled in its own branch, updating the shared list, route
            // and SCO state or only logging; unrecognised actions only log.
            String action = intent.getAction();
            if (action == null || intent == null) {
                return;
            }

            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // ACTION_HEADSET_PLUG carries state 1 for plugged and 0 for unplugged; a missing
                // extra or any other value is ignored. The microphone extra only changes the log
                // message, and each plug-in appends another headset entry without a duplicate
                // check.
                if (intent.hasExtra("state")) {
                    if ((intent.getIntExtra("state", -1)) == 1) {
                        if ((intent.getIntExtra("microphone", -1)) == 1) {
                            Log.i(logTag, "VoiceDevManager headset with mic connected");
                        }
                        else {
                            Log.i(logTag, "VoiceDevManager headset without mic connected");
                        }
                        addDevice(VoiceTypesDef.DEVICE_HEADSET);
                        currentDevice = VoiceTypesDef.DEVICE_HEADSET;
                        if (callback != null) {
                            callback.onDeviceChanged(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN, VoiceTypesDef.DEVICE_TYPE.DEVICE_HEADSET,
                                    VoiceTypesDef.DEVICE_HEADSET);
                        }
                    } else if ((intent.getIntExtra("state", -1)) == 0) {
                        Log.i(logTag, "VoiceDevManager headset with mic disconnected");
                        // On unplug the original mode is restored and the route falls back to the
                        // receiver, whatever route was active before.
                        if (shouldSetMode() && audioManager != null) {
                            audioManager.setMode(originalAudioMode);
                        }
                        removeDevice(VoiceTypesDef.DEVICE_HEADSET);
                        currentDevice = VoiceTypesDef.DEVICE_RECEIVER;
                        if (callback != null) {
                            callback.onDeviceChanged(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_OUT, VoiceTypesDef.DEVICE_TYPE.DEVICE_HEADSET,
                                    VoiceTypesDef.DEVICE_HEADSET);
                        }
                    }
                }

            } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                // Headset connection changes drive the same connect and disconnect paths as the
                // profile listener; the intermediate CONNECTING and DISCONNECTING states only log.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothHeadset.STATE_CONNECTED:
                        // connected
                    	tryConnectHeadset();
                    	Log.i(logTag, "VoiceDevManager bluetooth STATE_CONNECTED connected");
                        break;
                    case BluetoothHeadset.STATE_CONNECTING:
                        Log.i(logTag, "VoiceDevManager bluetooth STATE_CONNECTING");
                        break;
                    case BluetoothHeadset.STATE_DISCONNECTED:
                        // disconnected
                    	tryDisconnectHeadset();
                    	Log.i(logTag, "VoiceDevManager bluetooth STATE_DISCONNECTED disconnected");
                        break;
                    case BluetoothHeadset.STATE_DISCONNECTING:
                    	Log.i(logTag, "VoiceDevManager bluetooth STATE_DISCONNECTING disconnecting");
                        break;
                    default:
                    	Log.i(logTag, "VoiceDevManager bluetooth default state:" + state);
                        break;
                }
            } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
            	// 蓝牙音频连接状态
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                // scoConnecting is set on CONNECTING and cleared on CONNECTED or any unlisted
                // state, so a DISCONNECTED that directly follows CONNECTING marks a link that
                // failed to come up.
                switch (state) {
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                    	scoConnecting = false;
                        Log.i(logTag, "VoiceDevManager bluetooth SCO_AUDIO_STATE_CONNECTED");
                        break;
                    case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                    	scoConnecting = true;
                    	Log.i(logTag, "VoiceDevManager bluetooth SCO_AUDIO_STATE_CONNECTING");
                        break;
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                    	if (scoConnecting) {
	                    	// connecting->disconnected 时关闭SCO
	                    	if (audioManager != null) {
	                            // Stops SCO after such a failed attempt; scoConnecting is left
	                            // true here, so another DISCONNECTED before any other state
	                            // repeats the stop.
	                            audioManager.stopBluetoothSco();
	                            audioManager.setBluetoothScoOn(false);
	                        }
	                    	Log.e(logTag, "ERROR VoiceDevManager bluetooth SCO_AUDIO_STATE_DISCONNECTED connecting->disconnected");
                    	}
                    	
                    	Log.i(logTag, "VoiceDevManager bluetooth SCO_AUDIO_STATE_DISCONNECTED");
                        break;
                    default:
                    	scoConnecting = false;
                    	Log.i(logTag, "VoiceDevManager bluetooth sco default state:" + state);
                        break;
                }
            } else if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
            	int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                // Headset audio-state changes are only logged; no field is updated.
                switch (state) {
                    case BluetoothHeadset.STATE_AUDIO_CONNECTED:
                        Log.i(logTag, "VoiceDevManager bluetooth STATE_AUDIO_CONNECTED");
                        break;
                    case BluetoothHeadset.STATE_AUDIO_CONNECTING:
                        Log.i(logTag, "VoiceDevManager bluetooth STATE_AUDIO_CONNECTING");
                        break;
                    case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
                        Log.i(logTag, "VoiceDevManager bluetooth STATE_AUDIO_DISCONNECTED");
                        break;
                    default:
                        Log.i(logTag, "VoiceDevManager bluetooth default state:" + state);
                        break;
                }
            } else {
            	Log.i(logTag, "ERROR VoiceDevManager bluetooth receive unknown state");
            }
        }
    }
}
