package com.zalvovan.teraorigin.resources;

public final class R {
	private R() {
	}

	public static final class drawable {
		public static final int push_icon = 0x7f0601a7;

		private drawable() {
		}
	}

	public static final class mipmap {
		public static final int app_icon = 0x7f0a0000;

		private mipmap() {
		}
	}

	public static final class string {
		public static final int GOOGLE_CLIENT_ID = 0x7f0c0000;
		public static final int GOOGLE_CLIENT_SECRET = 0x7f0c0001;
		public static final int app_id = 0x7f0c0022;
		public static final int app_name = 0x7f0c0023;
		public static final int default_web_client_id = 0x7f0c004d;
		public static final int firebase_database_url = 0x7f0c004f;
		public static final int gcm_defaultSenderId = 0x7f0c0051;
		public static final int gms_app_id = 0x7f0c0052;
		public static final int google_api_key = 0x7f0c0053;
		public static final int google_app_id = 0x7f0c0054;
		public static final int google_crash_reporting_api_key = 0x7f0c0055;
		public static final int google_storage_bucket = 0x7f0c0056;
		public static final int project_id = 0x7f0c00a3;
		public static final int twitter_consumer_key = 0x7f0c00af;
		public static final int twitter_consumer_secret = 0x7f0c00b0;

		private string() {
		}
	}

	public static final class style {
		public static final int UnityThemeSelector = 0x7f0d0123;

		private style() {
		}
	}

	public static final class xml {
		public static final int network_security_config = 0x7f0f0000;
		public static final int nmconfiguration = 0x7f0f0001;
		public static final int nmplugin = 0x7f0f0002;

		private xml() {
		}
	}
}
