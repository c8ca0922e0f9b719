package com.melravo.ocunityplugin;

/** @generated */
public final class R {
	private R() {
	}

	/** @generated */
	public static final class drawable {
		private drawable() {
		}

		/** @generated */
		public static final int browser_close = 2131099731;
	}

	/** @generated */
	public static final class layout {
		private layout() {
		}

		/** @generated */
		public static final int activity_web_view = 2131296282;
	}

	/** @generated */
	public static final class id {
		private id() {
		}

		/** @generated */
		public static final int button = 2131165224;

		/** @generated */
		public static final int frame = 2131165373;

		/** @generated */
		public static final int web_view = 2131165460;
	}
}
