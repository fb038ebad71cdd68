package com.zenrelio.keyboard.app.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrelio.keyboard.app.details.PreDetailsActivity;

import java.util.List;

import bolts.AppLinks;

/**
 * Handles the deep links that are meant to perform actions and/or share content within the app.
 * The main goal of this activity is to deal with the deep links that start with "redraw://".
 *
 * The following deep links are supported, among others:
 * redraw://cashier: Shows the chest.
 * redraw://invite: Shows the share dialog.
 * redraw://theme/<theme-id>: Goes to the theme with the given ID.
 * redraw://sticker/<sticker-id>: Goes to the sticker pack with the given ID.
 *
 */
public class DeepLinksActivity extends AppCompatActivity {

    private static final Uri inviteUri = buildDeepLink("invite");
    private static final Uri cashierUri = buildDeepLink("cashier");
    private static final Uri mainUri = buildDeepLink("main");
    private static final Uri themeUri = buildDeepLink("theme");
    private static final Uri stickerUri = buildDeepLink("sticker");

    private static final Uri homeUri = buildDeepLink("main");
    private static final Uri keyboardThemesUri = buildDeepLink("keyboard-themes");
    private static final Uri keyboardChatStickersUri = buildDeepLink("keyboard-chat-stickers");
    private static final Uri phoneWallpapersUri = buildDeepLink("phone-wallpapers");
    private static final Uri fontsAndSoundsUri = buildDeepLink("fonts-and-sounds");
    private static final Uri gamesAndPrizesUri = buildDeepLink("games-and-prizes");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        DeepLinkTarget linkTarget = resolveIntent(intent);
        linkTarget.launch(this);
        // Finishing right after the launch keeps this activity, which sets no content of its own,
        // off the back stack.
        finish();
    }

    /**
     * Resolves a "deep link" uri.
     *
     * @return a target that represents the activity to open with the appropriate arguments.
     */
    private DeepLinkTarget resolveIntent(Intent intent) {

        // Try first to resolve with the bolt API
        Uri boltUri = AppLinks.getTargetUrlFromInboundIntent(this, intent);
        // resolveUri returns null for a null Uri, so a null App Links target falls through to the
        // next attempt; null from any resolver means the link was not recognised.
        DeepLinkTarget linkTarget = resolveUri(boltUri);
        if (linkTarget != null) {
            return linkTarget;
        }

        // Try with the intent data
        linkTarget = resolveUri(intent.getData());
        if (linkTarget != null) {
            return linkTarget;
        }

        // Try with HTTP uri
        linkTarget = resolveHttpUri(intent.getData());
        if (linkTarget != null) {
            return linkTarget;
        }

        return DeepLinkTarget.mainTarget();
    }

    /**
     * Resolves a uri based on redraw scheme (redraw://)
     * Returns null if it cannot resolve a "deep link" uri.
     */
    private DeepLinkTarget resolveUri(Uri intentUri) {

        // Invite, cashier and main must match exactly, with no path or query; theme and sticker
        // are matched by string prefix and then need exactly one path segment.
        if (intentUri == null) {
            return null;
        } else if (intentUri.equals(inviteUri)) {
            return DeepLinkTarget.flagTarget("show_share_dialog");
        } else if (intentUri.equals(cashierUri)) {
            return DeepLinkTarget.flagTarget("show_chest");
        } else if (intentUri.equals(mainUri)) {
            return DeepLinkTarget.mainTarget();
        } else if (intentUri.toString().startsWith(themeUri.toString())) {
            if (intentUri.getPathSegments().size() == 1) {

                try {
                    DeepLinkTarget deepLinkTarget = DeepLinkTarget.itemTarget(
                            Integer.parseInt(intentUri.getPathSegments().get(0)),
                            0);
                    return deepLinkTarget;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        } else if (intentUri.toString().startsWith(stickerUri.toString())) {
            // Same rule as for themes, but with item type 1 for sticker packs.
            if (intentUri.getPathSegments().size() == 1) {
                try {
                    DeepLinkTarget deepLinkTarget =
                            DeepLinkTarget.itemTarget(
                                    Integer.parseInt(intentUri.getPathSegments().get(0)),
                                    1);
                    return deepLinkTarget;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        } else if (intentUri.toString().equals(phoneWallpapersUri.toString())) {
            // redraw://phone-wallpapers
            return DeepLinkTarget.flagTarget("extra_go_to_wallpapers");
        } else if(intentUri.toString().equals(keyboardThemesUri.toString())) {
            // redraw://keyboard-themes
            return DeepLinkTarget.flagTarget("extra_go_to_trending_themes");
        } else if (intentUri.toString().equals(keyboardChatStickersUri.toString())) {
            // redraw://keyboard-chat-stickers
            return DeepLinkTarget.flagTarget("extra_go_to_trending_stickers");
        } else if (intentUri.toString().startsWith(fontsAndSoundsUri.toString())) {
            // redraw://fonts-and-sounds/xxxxx ( sounds, fonts )
            if (intentUri.getPathSegments().size() == 1) {
                // (sounds, fonts)
                switch (intentUri.getPathSegments().get(0)) {
                    // A segment other than sounds or fonts, or a segment count other than one,
                    // falls out of the switch to the final return null.
                    case "sounds":
                        return DeepLinkTarget.flagTarget("extra_go_to_sounds");
                    case "fonts":
                        return DeepLinkTarget.flagTarget("extra_go_to_fonts");
                }
            }
        } else if (intentUri.toString().startsWith(gamesAndPrizesUri.toString())) {
            // redraw://games-and-prizes/xxxxx ( achievements, leader-boards )
            if (intentUri.getPathSegments().size() == 1) {
                // (achievements, leader-boards)
                switch (intentUri.getPathSegments().get(0)) {
                    // Achievements open a fragment by name through the show_fragment string extra,
                    // whereas leader-boards use a boolean flag like the other sections.
                    case "achievements":
                        return DeepLinkTarget.fragmentTarget("achievements");
                    case "leader-boards":
                        return DeepLinkTarget.flagTarget("extra_leaderboards");

                }
            }
        }

        // Cannot resolve it.
        return null;
    }

    /**
     * Resolves a uri based on the http scheme.
     * Returns null if it cannot resolve a "deep link" uri.
     */
    private DeepLinkTarget resolveHttpUri(Uri uri) {
        // Accepts only the plain "http" scheme and an authority exactly equal to the fixed host
        // string; any other scheme, https included, or a port in the authority gives null.
        if (uri == null) {
            return null;
        }

        // Check if http uri
        if (!"http".equals(uri.getScheme())) {
            return null;
        }

        // Check the host
        final String linkHost = "links.example";
        if (!linkHost.equals(uri.getAuthority())) {
            return  null;
        }

        // An empty segment list or an empty first segment, as for the bare host with no path,
        // leaves nothing to route.
        List<String> segments = uri.getPathSegments();
        if(segments == null || segments.isEmpty() || TextUtils.isEmpty(segments.get(0))) {
            return null;
        }

        // Example: a path of /phone-wallpapers gives the wallpapers flag, while /fonts-and-sounds
        // on its own, with no second segment, hits the default case and returns null.
        if (segments.size() == 1) {
            // Single path segment
            switch (segments.get(0)) {
                case "keyboard-themes":
                    return DeepLinkTarget.flagTarget("extra_go_to_trending_themes");
                case "keyboard-chat-stickers":
                    return DeepLinkTarget.flagTarget("extra_go_to_trending_stickers");
                case "phone-wallpapers":
                    return DeepLinkTarget.flagTarget("extra_go_to_wallpapers");
                default:
                    return null;
            }

        } else {
            // Two or more path segments
            if (segments.get(0).equals("games-and-prizes")) {
                // segments.get(1) (achievements, leader-boards)
                switch (segments.get(1)) {
                    // For games-and-prizes/<x>, x selects achievements or leader-boards; any other
                    // x produces the wallpapers flag rather than null, and segments past the
                    // second are ignored.
                    case "achievements":
                        return DeepLinkTarget.fragmentTarget("achievements");
                    case "leader-boards":
                        return DeepLinkTarget.flagTarget("extra_leaderboards");
                    default:
                        return DeepLinkTarget.flagTarget("extra_go_to_wallpapers");
                }
            } else if (segments.get(0).equals("fonts-and-sounds")) {
                // segments.get(1) ( sounds, fonts )
                switch (segments.get(1)) {
                    // Same pattern for fonts-and-sounds/<x>: sounds or fonts, otherwise the
                    // wallpapers flag.
                    case "sounds":
                        return DeepLinkTarget.flagTarget("extra_go_to_sounds");
                    case "fonts":
                        return DeepLinkTarget.flagTarget("extra_go_to_fonts");
                    default:
                        return DeepLinkTarget.flagTarget("extra_go_to_wallpapers");
                }
            }
        }
        // Two or more segments whose first is neither of the two sections above stay unresolved.
        return null;
    }

    private static Uri buildDeepLink(String path) {
        return Uri.parse("redraw://" + path);
    }

    /**
     * Fixed pair of the activity to start and the extras to put on its intent; built only through
     * the static factories, and extras is null only for mainTarget.
     */
    private static class DeepLinkTarget {
        private final Class<?> activityClass;
        private final Bundle extras;

        static DeepLinkTarget mainTarget() {
            return new DeepLinkTarget(MainActivity.class, null);
        }

        /**
         * Example: flagTarget("show_chest") starts MainActivity with the boolean extra show_chest
         * set to true.
         */
        static DeepLinkTarget flagTarget(String flag) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(flag, true);

            return new DeepLinkTarget(MainActivity.class, bundle);
        }

        static DeepLinkTarget fragmentTarget(String fragment) {
            Bundle bundle = new Bundle();
            bundle.putString("show_fragment", fragment);

            return new DeepLinkTarget(MainActivity.class, bundle);
        }

        // type = 0: theme, 1: sticker
        static DeepLinkTarget itemTarget(int itemId, int type) {
            Bundle bundle = new Bundle();
            bundle.putInt("item-id", itemId);
            bundle.putInt("item-type", type);

            return new DeepLinkTarget(PreDetailsActivity.class, bundle);
        }

        private DeepLinkTarget(Class<?> activityClass, Bundle extras) {
            this.activityClass = activityClass;
            this.extras = extras;
        }

        public void launch(Activity activity) {
            // Explicit intent, so the class alone fixes the activity and no intent-filter matching
            // takes place.
            Intent intent = new Intent(activity, activityClass);

            // Only mainTarget has null extras, so the main screen is opened without any extras.
            if (extras != null) {
                intent.putExtras(extras);
            }

            activity.startActivity(intent);
        }
    }
}
