package net.zalvovan.m.billing.raven.pay;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

import net.zalvovan.m.billing.raven.helper.Utility;

public class PayEnvironment implements Serializable{

	static final long serialVersionUID = 800119L;

	private boolean isClosable;
	private String proxyDomain;
	private String frontUrl;
	private int proxyVersion;
	
	public PayEnvironment(String proxyDomain, int proxyVersion, String frontUrl, boolean isClosable){
		this.proxyDomain = proxyDomain;
		this.frontUrl = frontUrl;
		this.proxyVersion = proxyVersion;
		this.isClosable = isClosable;
	}

	public String getProxyDomain() {
		return proxyDomain;
	}

	public String getProxyRegistUrl() {
		return proxyDomain + "/v" + proxyVersion + "/" + PayConstants.PROXY_URL__REGIST;
	}

	public String getProxyVerifyUrl() {
		return proxyDomain + "/v" + proxyVersion + "/" + PayConstants.PROXY_URL__VERIFY;
	}

	public String getFrontUrl() {
		return frontUrl;
	}

	public boolean isClosable() {
		return isClosable;
	}

	public static class Builder {
		private String DEFAULT_PROXY_DOMAIN;
		private String DEFAULT_FRONT_URL;
		private int DEFAULT_PROXY_VERSION;
		private boolean DEFAULT_IS_CLOSABLE;

		
		public Builder() {
			DEFAULT_PROXY_DOMAIN = "";
			DEFAULT_FRONT_URL = "http://front.example";
			DEFAULT_PROXY_VERSION = 1;
			DEFAULT_IS_CLOSABLE = false;
		}

		public PayEnvironment build(Context context) {
			if (TextUtils.isEmpty(DEFAULT_PROXY_DOMAIN)) {
				String host = Utility.getMetaData(context, PayConstants.PROXY_HOST__META_KEY);
				if (!TextUtils.isEmpty(host)) {
					DEFAULT_PROXY_DOMAIN = host;
				} else {
				    if (Utility.isDevZone()) {
						DEFAULT_PROXY_DOMAIN = PayConstants.PROXY_HOST__DEV;
					} else {
						DEFAULT_PROXY_DOMAIN = PayConstants.PROXY_HOST__REL;
					}
				}
			}
			return new PayEnvironment(DEFAULT_PROXY_DOMAIN, DEFAULT_PROXY_VERSION, DEFAULT_FRONT_URL, DEFAULT_IS_CLOSABLE);
		}

		/**
		 * 결제 서버의 Domain 을 지정합니다. 변경이 필요 없는 경우에는 호출하지 마십시오.
		 *
		 * @param proxyDomain 결제를 처리할 서버의  Domain
		 * @return Builder
		 */
		public Builder setProxyDomain(String proxyDomain) {
			DEFAULT_PROXY_DOMAIN = proxyDomain;
			return this;
		}

		/**
		 * 결제 서버의 Version 을 지정합니다. 변경이 필요 없는 경우에는 호출하지 마십시오.
		 *
		 * @param proxyVersion 결제 서버의 Version
		 * @return Builder
		 */
		public Builder setProxyVersion(int proxyVersion) {
			DEFAULT_PROXY_VERSION = proxyVersion;
			return this;
		}

		/**
		 * 결제창 페이지의 URL 을 지정합니다. 변경이 필요 없는 경우에는 호출하지 마십시오.
		 *
		 * @param frontUrl 결제창 페이지의 URL
		 * @return Builder
		 */
		public Builder setFrontUrl(String frontUrl) {
			DEFAULT_FRONT_URL = frontUrl;
			return this;
		}

		public Builder setClosable(boolean isClosable) {
			DEFAULT_IS_CLOSABLE = isClosable;
			return this;
		}

		/**
		 * API 버전을 변경하려는 경우 지정하십시오.
		 *
		 * @param version API version
		 * @return Builder
		 */
		public Builder setVersion(int version) {
			DEFAULT_PROXY_VERSION = version;
			return this;
		}

	}
}
