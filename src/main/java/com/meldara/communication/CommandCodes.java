/*
 * Defines four groups of command flags. In each group every constant carries a distinct single-bit
 * code, from 0x01 up to 0x80, or only 0x01 and 0x02 in SsGiCommand. This means codes within one
 * group never overlap when OR-ed into a byte mask. Each constant puts itself into its group's
 * static code-to-constant map while it is being built. A new instance starts every group's field
 * at that group's first code, 0x01.
 */
package com.meldara.communication;

import java.util.HashMap;

class CommandCodes {

	public enum FcCommand {
		FC_COMMAND(0x01), FD_COMMAND(0x02), FF_COMMAND(0x04), FJ_COMMAND(0x08), FM_COMMAND(0x10),
		FS_COMMAND(0x20), SB_COMMAND(0x40), SC_COMMAND(0x80);

		private static HashMap<Integer, FcCommand> lookup;
		private int code;

		FcCommand(int code) {
			this.code = code;
			getLookup().put(code, this);
		}

		/**
		 * Creates the map on first use because enum constants are built before the enum's other
		 * static fields are initialised. An initialiser on the lookup field would run after the
		 * constructors and replace the map they had filled. Each code is unique within its group,
		 * so no entry overwrites another.
		 */
		private static synchronized HashMap<Integer, FcCommand> getLookup() {
			if (null == lookup) {
				lookup = new HashMap<Integer, FcCommand>();
			}
			return lookup;
		}

		public int getCode() {
			return this.code;
		}
	}

	public enum SdCommand {
		SD_COMMAND(0x01), SF_COMMAND(0x02), SG_COMMAND(0x04), SI_COMMAND(0x08), SM_COMMAND(0x10),
		SR_COMMAND(0x20), SA_COMMAND(0x40), SV_COMMAND(0x80);

		private static HashMap<Integer, SdCommand> lookup;
		private int code;

		SdCommand(int code) {
			this.code = code;
			getLookup().put(code, this);
		}

		private static synchronized HashMap<Integer, SdCommand> getLookup() {
			if (null == lookup) {
				lookup = new HashMap<Integer, SdCommand>();
			}
			return lookup;
		}

		public int getCode() {
			return this.code;
		}
	}

	public enum SsCommand {
		Ss_COMMAND(0x01), Wr_COMMAND(0x02), Wx_COMMAND(0x04), GC_COMMAND(0x08), GK_COMMAND(0x10),
		GQ_COMMAND(0x20), SZ_COMMAND(0x40), GS_COMMAND(0x80);

		private static HashMap<Integer, SsCommand> lookup;
		private int code;

		SsCommand(int code) {
			this.code = code;
			getLookup().put(code, this);
		}

		private static synchronized HashMap<Integer, SsCommand> getLookup() {
			if (null == lookup) {
				lookup = new HashMap<Integer, SsCommand>();
			}
			return lookup;
		}

		public int getCode() {
			return this.code;
		}
	}

	public enum SsGiCommand {
		SS_COMMAND(0x01), GI_COMMAND(0x02);

		private static HashMap<Integer, SsGiCommand> lookup;
		private int code;

		SsGiCommand(int code) {
			this.code = code;
			getLookup().put(code, this);
		}

		private static synchronized HashMap<Integer, SsGiCommand> getLookup() {
			if (null == lookup) {
				lookup = new HashMap<Integer, SsGiCommand>();
			}
			return lookup;
		}

		public int getCode() {
			return this.code;
		}
	}



	/**
	 * The code currently chosen for each group, all 0x01 after construction.
	 */
	public int fcCommandCode;

	public int sdCommandCode;

	public int ssCommandCode;

	public int ssGiCommandCode;

	public CommandCodes() {
		this.fcCommandCode = FcCommand.FC_COMMAND.getCode();
		this.sdCommandCode = SdCommand.SD_COMMAND.getCode();
		this.ssCommandCode = SsCommand.Ss_COMMAND.getCode();
		this.ssGiCommandCode = SsGiCommand.SS_COMMAND.getCode();
	}

}
