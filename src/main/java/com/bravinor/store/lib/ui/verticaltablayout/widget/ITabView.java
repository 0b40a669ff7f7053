/*
 * Defines three immutable value types that TabView renders. Each is made by a mutable Builder
 * whose build() copies the builder's current fields, so one builder can make several objects and
 * later setter calls do not change objects already built. Fields left unset keep Java defaults:
 * icons, margin and badge number 0, title content null.
 */
package com.bravinor.store.lib.ui.verticaltablayout.widget;

/** The parts a tab is made of: icon, title and badge, each built with its Builder. */
public interface ITabView {

    class TabIcon {
        /**
         * TabView shows this when the tab is checked and normalIcon otherwise; a 0 value makes it
         * skip setting the image and leave the previous one.
         */
        private final int selectedIcon;
        private final int normalIcon;
        /**
         * TabView applies this as the same pixel margin on all four sides of the icon.
         */
        private final int margin;

        private TabIcon(Builder b) {
            selectedIcon = b.selectedIcon;
            normalIcon = b.normalIcon;
            margin = b.margin;
        }

        public int getSelectedIcon() {
            return selectedIcon;
        }

        public int getNormalIcon() {
            return normalIcon;
        }

        public int getMargin() {
            return margin;
        }

        public static class Builder {
            private int selectedIcon;
            private int normalIcon;
            private int margin;

            public Builder setIcon(int selectedIcon, int normalIcon) {
                this.selectedIcon = selectedIcon;
                this.normalIcon = normalIcon;
                return this;
            }

            public Builder setIconMargin(int margin) {
                this.margin = margin;
                return this;
            }

            public TabIcon build() {
                return new TabIcon(this);
            }
        }
    }

    class TabTitle {
        private final String content;

        private TabTitle(Builder b) {
            content = b.content;
        }

        public String getContent() {
            return content;
        }

        public static class Builder {
            private String content;

            public Builder setContent(String content) {
                this.content = content;
                return this;
            }

            public TabTitle build() {
                return new TabTitle(this);
            }
        }
    }

    class TabBadge {
        /**
         * TabView hides the badge when this is 0 and shows any other value, negative ones
         * included, as text.
         */
        private final int badgeNumber;

        private TabBadge(Builder b) {
            badgeNumber = b.badgeNumber;
        }

        public int getBadgeNumber() {
            return badgeNumber;
        }

        public static class Builder {
            private int badgeNumber;

            public Builder setBadgeNumber(int badgeNumber) {
                this.badgeNumber = badgeNumber;
                return this;
            }

            public TabBadge build() {
                return new TabBadge(this);
            }
        }
    }
}
