/*
 * Immutable error record an ad network adapter reports. The Builder fixes the method name and
 * VAMPError when it is created. The message and the network-specific code are optional and stay
 * null unless their setters run before build().
 */
package jp.obnotia.vamp.mediation;

import jp.obnotia.vamp.VAMPError;

/**
 * アドネットワークで起きたエラーの情報です。
 */
public final class AdNetworkErrorInfo {
    public final String method;
    public final VAMPError error;
    public final String errorMessage;
    public final String adNetworkErrorCode;

    /**
     * Copies the builder's four values into final fields, so later setter calls on the same
     * builder never change an instance that is already built.
     */
    private AdNetworkErrorInfo(Builder builder) {
        method = builder.method;
        error = builder.error;
        errorMessage = builder.errorMessage;
        adNetworkErrorCode = builder.adNetworkErrorCode;
    }

    public static final class Builder {
        private final String method;
        private final VAMPError error;
        private String errorMessage;
        private String adNetworkErrorCode;

        public Builder(String method, VAMPError error) {
            this.method = method;
            this.error = error;
        }

        public Builder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public Builder setAdNetworkErrorCode(String adNetworkErrorCode) {
            this.adNetworkErrorCode = adNetworkErrorCode;
            return this;
        }

        public AdNetworkErrorInfo build() {
            return new AdNetworkErrorInfo(this);
        }
    }
}
