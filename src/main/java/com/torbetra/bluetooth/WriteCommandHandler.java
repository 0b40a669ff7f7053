/*
 * Drives the multi-step write sequences that set the receiver up as a base or a rover, advancing
 * one step per write acknowledgement. Each result names the command just written. With result 0
 * the next command for the current mSetMode is sent; after the last step the chosen settings are
 * copied into the shared command structure and Read_Mainframe_TAG is posted. A nonzero result, or
 * a false from setRoverFix or setRover, clears isSuccess and posts OnSetStation_Fail_TAG. Commands
 * or modes without a branch are ignored.
 */
package com.torbetra.bluetooth;

import com.torbetra.command.CommandStructure;
import com.torbetra.command.WriteCommandCallback;
import com.torbetra.model.SetMode;
import com.torbetra.util.L;

class WriteCommandHandler implements WriteCommandCallback {

	final GeneralBluetooth bluetooth;

	WriteCommandHandler(GeneralBluetooth bluetooth) {
		this.bluetooth = bluetooth;
	}

	/**
	 * Called once per write reply. cmd must not be null since it is matched with equals, and only
	 * result 0 counts as success.
	 */
	@Override
	public void onWriteResults(String cmd, int result) {
		byte[] bs;
		// Once a set timeout is flagged, every reply is dropped, the registration result included,
		// so no step runs and no tag is posted.
		if (bluetooth.mIsSetTimeout) {
			return;
		}
		// A setMainframe acknowledgement picks the next write from mSetMode: location for BaseUHF
		// and BaseOutLink, caster for BaseNtrip and the rover network modes, station number for
		// RoverUHF, and the fix step straight away for RoverOutLink.
		if (cmd.equals("setMainframe")) {

			if (bluetooth.mSetMode == SetMode.BaseUHF) {
				if (result == 0) {
					// Writes the base coordinates, antenna height and reference type from
					// mParamSetting, then waits for the setLocation reply.
					bs = bluetooth.mCommand.setLocation(
							bluetooth.mParamSetting.getBaseB(),
							bluetooth.mParamSetting.getBaseL(),
							bluetooth.mParamSetting.getBaseH(),
							bluetooth.mParamSetting.getBaseAntH(),
							bluetooth.mParamSetting.getRefType());
					bluetooth.sendCommand(bs);
				} else {
					// Every failure branch has this shape: isSuccess is cleared before the null
					// check, so it reads false even when no handler is there to be told.
					bluetooth.isSuccess = false;
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			} else if (bluetooth.mSetMode == SetMode.BaseNtrip) {
				if (result == 0) {
					// A base uses its own serial number in the two slots that RoverCORS fills with
					// user and node from mParamSetting; only the address and port come from
					// mParamSetting.
					bs = bluetooth.mCommand.setCaster(
							bluetooth.mParamSetting.getIP(),
							bluetooth.mParamSetting.getPort(),
							bluetooth.mCommand.getCommandStructure().getSn(),
							"CASTER_PASSWORD",
							bluetooth.mCommand.getCommandStructure().getSn(),
							bluetooth.serverType);

					// The base location is written only after this caster write is acknowledged,
					// in the setCaster branch below.
					bluetooth.sendCommand(bs);
				} else {
					bluetooth.isSuccess = false;
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			} else if (bluetooth.mSetMode == SetMode.BaseOutLink) {
				if (result == 0) {
					// The BaseOutLink chain matches BaseUHF step for step, down to the fields
					// stored when setLocation succeeds.
					bs = bluetooth.mCommand.setLocation(
							bluetooth.mParamSetting.getBaseB(),
							bluetooth.mParamSetting.getBaseL(),
							bluetooth.mParamSetting.getBaseH(),
							bluetooth.mParamSetting.getBaseAntH(),
							bluetooth.mParamSetting.getRefType());
					bluetooth.sendCommand(bs);
				} else {
					bluetooth.isSuccess = false;
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			} else if (bluetooth.mSetMode == SetMode.RoverUHF) {
				if (result == 0) {
					// RoverUHF writes the base station ID next. The setStationNumber reply then
					// triggers a location write, and the location reply runs setRoverFix.
					bs = bluetooth.mCommand.setStationNumber(bluetooth.mBaseID);
					bluetooth.sendCommand(bs);
				} else {
					bluetooth.isSuccess = false;
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			} else if (bluetooth.mSetMode == SetMode.RoverOutLink) {
				if (result == 0) {
					// RoverOutLink has no middle step: setRoverFix runs right after the mainframe
					// write, and its boolean alone decides between storing the settings and
					// failing.
					if (bluetooth.setRoverFix()) {
						bluetooth.getCommandStructure().setWorkMode(
								bluetooth.mWorkMode);
						bluetooth.getCommandStructure().setDataLinKMode(
								bluetooth.mDataLink);
						if (bluetooth.mHandler == null) {
							return;
						}
						// No success tag is posted here. As with every mode's last step, the
						// sequence ends by posting Read_Mainframe_TAG.
						bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.Read_Mainframe_TAG);
					} else {
						bluetooth.isSuccess = false;
						if (bluetooth.mHandler == null) {
							return;
						}
						bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
					}
				} else {
					bluetooth.isSuccess = false;
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			} else if (bluetooth.mSetMode == SetMode.RoverQx) {
				if (result == 0) {
					// RoverQx and RoverHpcQx reuse the caster address, credentials and node
					// already held in the command structure, so nothing from mParamSetting is sent
					// in this step.
					bs = bluetooth.mCommand.setCaster(
							bluetooth.mCommand.getCommandStructure().getIP(),
							bluetooth.mCommand.getCommandStructure().getPort(),
							bluetooth.mCommand.getCommandStructure().getUser(),
							bluetooth.mCommand.getCommandStructure().getPwd(),
							bluetooth.mCommand.getCommandStructure().getNode(),
							bluetooth.serverType);
					bluetooth.sendCommand(bs);
				} else {
					bluetooth.isSuccess = false;
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			} else if (bluetooth.mSetMode == SetMode.RoverCORS) {

				if (result == 0) {
					// RoverCORS and RoverHpcCORS take all five caster values from mParamSetting.
					// These values are copied into the command structure only after the setCaster
					// reply succeeds.
					bs = bluetooth.mCommand.setCaster(
							bluetooth.mParamSetting.getIP(),
							bluetooth.mParamSetting.getPort(),
							bluetooth.mParamSetting.getUser(),
							bluetooth.mParamSetting.getPwd(),
							bluetooth.mParamSetting.getNode(),
							bluetooth.serverType);
					bluetooth.sendCommand(bs);
				} else {
					bluetooth.isSuccess = false;
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			} else if (bluetooth.mSetMode == SetMode.RoverHpcQx) {
				if (result == 0) {
					bs = bluetooth.mCommand.setCaster(
							bluetooth.mCommand.getCommandStructure().getIP(),
							bluetooth.mCommand.getCommandStructure().getPort(),
							bluetooth.mCommand.getCommandStructure().getUser(),
							bluetooth.mCommand.getCommandStructure().getPwd(),
							bluetooth.mCommand.getCommandStructure().getNode(),
							bluetooth.serverType);

					bluetooth.sendCommand(bs);
				} else {
					bluetooth.isSuccess = false;
					// In the three Hpc modes a failure also stops mHpcDiffHelp before the failure
					// tag is posted. Their setCaster failures below do the same.
					if (bluetooth.mHpcDiffHelp != null)
						bluetooth.mHpcDiffHelp.stop();
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			} else if (bluetooth.mSetMode == SetMode.RoverHpcCORS) {
				if (result == 0) {
					bs = bluetooth.mCommand.setCaster(
							bluetooth.mParamSetting.getIP(),
							bluetooth.mParamSetting.getPort(),
							bluetooth.mParamSetting.getUser(),
							bluetooth.mParamSetting.getPwd(),
							bluetooth.mParamSetting.getNode(),
							bluetooth.serverType);

					bluetooth.sendCommand(bs);
				} else {
					bluetooth.isSuccess = false;
					if (bluetooth.mHpcDiffHelp != null)
						bluetooth.mHpcDiffHelp.stop();
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			} else if (bluetooth.mSetMode == SetMode.RoverHpcZHD) {
				if (result == 0) {
					// RoverHpcZHD mixes sources: the address and port come from mParamSetting, and
					// user, password and node from the command structure. For that reason only IP
					// and port are stored when its setCaster reply succeeds.
					bs = bluetooth.mCommand.setCaster(
							bluetooth.mParamSetting.getIP(),
							bluetooth.mParamSetting.getPort(),
							bluetooth.mCommand.getCommandStructure().getUser(),
							bluetooth.mCommand.getCommandStructure().getPwd(),
							bluetooth.mCommand.getCommandStructure().getNode(),
							bluetooth.serverType);

					bluetooth.sendCommand(bs);
				} else {
					bluetooth.isSuccess = false;
					if (bluetooth.mHpcDiffHelp != null)
						bluetooth.mHpcDiffHelp.stop();
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			}

		} else if (cmd.equals("setLocation")) {

			// A setLocation reply is the last write for the three base modes, which store the
			// settings with no further check. For RoverUHF it is the third write, followed by the
			// fix step.
			if (bluetooth.mSetMode == SetMode.BaseUHF) {
				if (result == 0) {
					// Stores the mode and link along with the base position and antenna height
					// that were just written from mParamSetting.
					bluetooth.getCommandStructure().setWorkMode(
							bluetooth.mWorkMode);
					bluetooth.getCommandStructure().setDataLinKMode(
							bluetooth.mDataLink);
					bluetooth.getCommandStructure().setBaseB(
							bluetooth.mParamSetting.getBaseB());
					bluetooth.getCommandStructure().setBaseL(
							bluetooth.mParamSetting.getBaseL());
					bluetooth.getCommandStructure().setBaseH(
							bluetooth.mParamSetting.getBaseH());
					bluetooth.getCommandStructure().setBaseAntH(
							bluetooth.mParamSetting.getBaseAntH());
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.Read_Mainframe_TAG);
				} else {
					bluetooth.isSuccess = false;
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			} else if (bluetooth.mSetMode == SetMode.BaseNtrip) {
				if (result == 0) {
					bluetooth.getCommandStructure().setWorkMode(
							bluetooth.mWorkMode);
					bluetooth.getCommandStructure().setDataLinKMode(
							bluetooth.mDataLink);
					// BaseNtrip also stores the server type and the caster address and port. The
					// serial-number values sent in the caster write are not copied.
					bluetooth.getCommandStructure().setGprsServerType(
							bluetooth.serverType);
					bluetooth.getCommandStructure().setBaseB(
							bluetooth.mParamSetting.getBaseB());
					bluetooth.getCommandStructure().setBaseL(
							bluetooth.mParamSetting.getBaseL());
					bluetooth.getCommandStructure().setBaseH(
							bluetooth.mParamSetting.getBaseH());
					bluetooth.getCommandStructure().setBaseAntH(
							bluetooth.mParamSetting.getBaseAntH());
					bluetooth.getCommandStructure().setIP(
							bluetooth.mParamSetting.getIP());
					bluetooth.getCommandStructure().setPort(
							bluetooth.mParamSetting.getPort());
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.Read_Mainframe_TAG);
				} else {
					bluetooth.isSuccess = false;
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			} else if (bluetooth.mSetMode == SetMode.BaseOutLink) {
				if (result == 0) {
					bluetooth.getCommandStructure().setWorkMode(
							bluetooth.mWorkMode);
					bluetooth.getCommandStructure().setDataLinKMode(
							bluetooth.mDataLink);
					bluetooth.getCommandStructure().setBaseB(
							bluetooth.mParamSetting.getBaseB());
					bluetooth.getCommandStructure().setBaseL(
							bluetooth.mParamSetting.getBaseL());
					bluetooth.getCommandStructure().setBaseH(
							bluetooth.mParamSetting.getBaseH());
					bluetooth.getCommandStructure().setBaseAntH(
							bluetooth.mParamSetting.getBaseAntH());
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.Read_Mainframe_TAG);
				} else {
					bluetooth.isSuccess = false;
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			} else if (bluetooth.mSetMode == SetMode.RoverUHF) {
				if (result == 0) {
					// For RoverUHF the location write is followed by setRoverFix within this same
					// call. Mode, link and mBaseID are stored only if it returns true.
					if (bluetooth.setRoverFix()) {
						bluetooth.getCommandStructure().setWorkMode(
								bluetooth.mWorkMode);
						bluetooth.getCommandStructure().setDataLinKMode(
								bluetooth.mDataLink);
						bluetooth.getCommandStructure().setUhfBaseID(
								bluetooth.mBaseID);
						if (bluetooth.mHandler == null) {
							return;
						}
						bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.Read_Mainframe_TAG);
					} else {
						bluetooth.isSuccess = false;
						if (bluetooth.mHandler == null) {
							return;
						}
						bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
					}
				} else {
					bluetooth.isSuccess = false;
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			}

		} else if (cmd.equals("setCaster")) {

			// A setCaster reply moves BaseNtrip on to its location write. For the rover network
			// modes it is the last write before the fix step: setRoverFix for RoverQx and
			// RoverCORS, setRover for the three Hpc modes.
			if (bluetooth.mSetMode == SetMode.BaseNtrip) {
				if (result == 0) {
					// BaseNtrip writes the coordinates from mParamSetting, unlike RoverUHF, which
					// uses those already in the command structure.
					bs = bluetooth.mCommand.setLocation(
							bluetooth.mParamSetting.getBaseB(),
							bluetooth.mParamSetting.getBaseL(),
							bluetooth.mParamSetting.getBaseH(),
							bluetooth.mParamSetting.getBaseAntH(),
							bluetooth.mParamSetting.getRefType());
					bluetooth.sendCommand(bs);
				} else {
					bluetooth.isSuccess = false;
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			} else if (bluetooth.mSetMode == SetMode.RoverQx) {
				if (result == 0) {
					if (bluetooth.setRoverFix()) {
						bluetooth.getCommandStructure().setWorkMode(
								bluetooth.mWorkMode);
						bluetooth.getCommandStructure().setDataLinKMode(
								bluetooth.mDataLink);
						// RoverQx stores only mode, link and server type, since its caster values
						// were read from the command structure in the first place.
						bluetooth.getCommandStructure().setGprsServerType(
								bluetooth.serverType);
						if (bluetooth.mHandler == null) {
							return;
						}
						bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.Read_Mainframe_TAG);
					} else {
						bluetooth.isSuccess = false;
						if (bluetooth.mHandler == null) {
							return;
						}
						bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
					}
				} else {
					bluetooth.isSuccess = false;
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			} else if (bluetooth.mSetMode == SetMode.RoverCORS) {
				if (result == 0) {
					if (bluetooth.setRoverFix()) {
						bluetooth.getCommandStructure().setWorkMode(
								bluetooth.mWorkMode);
						bluetooth.getCommandStructure().setDataLinKMode(
								bluetooth.mDataLink);

						bluetooth.getCommandStructure().setGprsServerType(
								bluetooth.serverType);
						// After this the command structure holds the same caster values that were
						// written from mParamSetting.
						bluetooth.getCommandStructure().setIP(
								bluetooth.mParamSetting.getIP());
						bluetooth.getCommandStructure().setPort(
								bluetooth.mParamSetting.getPort());
						bluetooth.getCommandStructure().setUser(
								bluetooth.mParamSetting.getUser());
						bluetooth.getCommandStructure().setPwd(
								bluetooth.mParamSetting.getPwd());
						bluetooth.getCommandStructure().setNode(
								bluetooth.mParamSetting.getNode());
						if (bluetooth.mHandler == null) {
							return;
						}
						bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.Read_Mainframe_TAG);
					} else {
						bluetooth.isSuccess = false;
						if (bluetooth.mHandler == null) {
							return;
						}
						bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
					}
				} else {
					bluetooth.isSuccess = false;
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			} else if (bluetooth.mSetMode == SetMode.RoverHpcQx) {
				if (result == 0) {
					// The Hpc modes finish with setRover rather than setRoverFix. A false return
					// is handled like a nonzero result, including the stop of mHpcDiffHelp.
					if (bluetooth.setRover()) {
						bluetooth.getCommandStructure().setWorkMode(
								bluetooth.mWorkMode);
						bluetooth.getCommandStructure().setDataLinKMode(
								bluetooth.mDataLink);
						bluetooth.getCommandStructure().setGprsServerType(
								bluetooth.serverType);
						if (bluetooth.mHandler == null) {
							return;
						}
						bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.Read_Mainframe_TAG);
					} else {
						bluetooth.isSuccess = false;
						if (bluetooth.mHpcDiffHelp != null)
							bluetooth.mHpcDiffHelp.stop();
						if (bluetooth.mHandler == null) {
							return;
						}
						bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
					}
				} else {
					bluetooth.isSuccess = false;
					if (bluetooth.mHpcDiffHelp != null)
						bluetooth.mHpcDiffHelp.stop();
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			} else if (bluetooth.mSetMode == SetMode.RoverHpcCORS) {
				if (result == 0) {
					if (bluetooth.setRover()) {
						bluetooth.getCommandStructure().setWorkMode(
								bluetooth.mWorkMode);
						bluetooth.getCommandStructure().setDataLinKMode(
								bluetooth.mDataLink);
						bluetooth.getCommandStructure().setIP(
								bluetooth.mParamSetting.getIP());
						bluetooth.getCommandStructure().setPort(
								bluetooth.mParamSetting.getPort());
						bluetooth.getCommandStructure().setUser(
								bluetooth.mParamSetting.getUser());
						bluetooth.getCommandStructure().setPwd(
								bluetooth.mParamSetting.getPwd());
						bluetooth.getCommandStructure().setNode(
								bluetooth.mParamSetting.getNode());

						bluetooth.getCommandStructure().setGprsServerType(
								bluetooth.serverType);
						if (bluetooth.mHandler == null) {
							return;
						}
						bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.Read_Mainframe_TAG);
					} else {
						bluetooth.isSuccess = false;
						if (bluetooth.mHpcDiffHelp != null)
							bluetooth.mHpcDiffHelp.stop();
						if (bluetooth.mHandler == null) {
							return;
						}
						bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
					}
				} else {
					bluetooth.isSuccess = false;
					if (bluetooth.mHpcDiffHelp != null)
						bluetooth.mHpcDiffHelp.stop();
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			} else if (bluetooth.mSetMode == SetMode.RoverHpcZHD) {
				if (result == 0) {
					if (bluetooth.setRover()) {
						bluetooth.getCommandStructure().setWorkMode(
								bluetooth.mWorkMode);
						bluetooth.getCommandStructure().setDataLinKMode(
								bluetooth.mDataLink);
						bluetooth.getCommandStructure().setIP(
								bluetooth.mParamSetting.getIP());
						bluetooth.getCommandStructure().setPort(
								bluetooth.mParamSetting.getPort());
						bluetooth.getCommandStructure().setGprsServerType(
								bluetooth.serverType);
						if (bluetooth.mHandler == null) {
							return;
						}
						bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.Read_Mainframe_TAG);
					} else {
						bluetooth.isSuccess = false;
						if (bluetooth.mHpcDiffHelp != null)
							bluetooth.mHpcDiffHelp.stop();
						if (bluetooth.mHandler == null) {
							return;
						}
						bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
					}
				} else {
					bluetooth.isSuccess = false;
					if (bluetooth.mHpcDiffHelp != null)
						bluetooth.mHpcDiffHelp.stop();
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			}

		} else if (cmd.equals("setStationNumber")) {
			// Only RoverUHF writes a station number; a setStationNumber reply in any other mode is
			// ignored.
			if (bluetooth.mSetMode == SetMode.RoverUHF) {
				if (result == 0) {
					// Reuses the base position, antenna height and reference type already stored
					// in the command structure rather than mParamSetting.
					bs = bluetooth.mCommand.setLocation(
							CommandStructure.getCommandStructure().getBaseB(),
							CommandStructure.getCommandStructure().getBaseL(),
							CommandStructure.getCommandStructure().getBaseH(),
							CommandStructure.getCommandStructure()
									.getBaseAntH(),
							CommandStructure.getCommandStructure().getRefType());
					bluetooth.sendCommand(bs);
				} else {
					bluetooth.isSuccess = false;
					if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			}
		} else if (cmd.equals("SetRegistDev")) { // 注册仪器结果
			// Any nonzero code, such as 5 or -1, is stored as 1, so registDevResult ends up 0 or 1
			// while the log below keeps the raw code.
			if (result == 0) {
				bluetooth.registDevResult = result;
			} else {
				bluetooth.registDevResult = 1;
			}
			L.i("-GeneralBluetooth-onWriteResults-registDevResult:"
					+ result);
			if (bluetooth.mHandler != null) {
				// The message carries no result; the outcome is held only in registDevResult.
				bluetooth.mHandler.sendEmptyMessage(7); // 注册仪器的标识为7
			}
		}
	}
}
