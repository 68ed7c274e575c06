package com.instabug.reactlibrary;

import android.app.Application;
import android.graphics.Color;

import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationEvent;

/**
 * Stand-in for the Instabug React Native package's builder (the published one needs an Instabug
 * SDK that no registry serves). Only the members MainApplication calls; build() starts the real
 * instabug-core.
 */
public class RNInstabugReactnativePackage {

    public static class Builder {
        private final String token;
        private final Application application;
        private String invocationEvent = "shake";
        private String primaryColor;

        public Builder(String token, Application application) {
            this.token = token;
            this.application = application;
        }

        /** Takes an event name as JavaScript gives it, such as "none" or "floatingButton". */
        public Builder setInvocationEvent(String invocationEvent) {
            this.invocationEvent = invocationEvent;
            return this;
        }

        /** Takes a colour as "#RRGGBB". */
        public Builder setPrimaryColor(String primaryColor) {
            this.primaryColor = primaryColor;
            return this;
        }

        /**
         * Returns nothing here. The published builder returns the package, a ReactPackage.
         */
        public void build() {
            InstabugInvocationEvent event = InstabugInvocationEvent.valueOf(
                    invocationEvent.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase());
            new Instabug.Builder(application, token).setInvocationEvents(event).build();
            if (primaryColor != null) {
                Instabug.setPrimaryColor(Color.parseColor(primaryColor));
            }
        }
    }
}
