/*
 * Supplies the concrete pieces behind IProductFactory: the list of service entries, the NBK news,
 * advertise, coupon and link services, the side menu header view and the login activity. Each
 * entry is an anonymous IComponentDescription whose name and icon come from resources and whose
 * action either starts an activity or opens a URL. getLinks fetches links through NBKLinkService,
 * saves them in LZPlusLinksPrefences and copies two of them into the caller's map. The lzplay and
 * lueneburg-erleben entries read those same saved links when their action runs.
 */
package de.zalnono.serviceapp.factories;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.zalnono.serviceapp.Constants;
import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.activities.CourierAccountActivity;
import de.zalnono.serviceapp.activities.CourierCardActivity;
import de.zalnono.serviceapp.activities.EventListActivity;
import de.zalnono.serviceapp.activities.LinksActivity;
import de.zalnono.serviceapp.backend.NBKAdvertiseService;
import de.zalnono.serviceapp.backend.NBKCouponService;
import de.zalnono.serviceapp.backend.NBKLinkService;
import de.zalnono.serviceapp.backend.NBKNewsService;
import de.zalnono.serviceapp.interfaces.IAdvertiseService;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.interfaces.IComponentDescription;
import de.zalnono.serviceapp.interfaces.ICouponService;
import de.zalnono.serviceapp.interfaces.INewsService;
import de.zalnono.serviceapp.interfaces.IProductFactory;
import de.zalnono.serviceapp.models.Link;
import de.zalnono.serviceapp.preferences.LZPlusLinksPrefences;
import de.zalnono.serviceapp.tools.Logger;
import de.zalnono.serviceapp.views.CourierHeaderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductFactory implements IProductFactory {
    private static final String TAG = ProductFactory.class.getSimpleName();

    /**
     * Builds a new list of six descriptions on every call, kept in the order they are added below.
     * Each name() looks up its string through the Context captured here, at the moment it is
     * called, while action() uses the Context passed to it, which may be a different one.
     */
    @Override
    public List<IComponentDescription> getComponents(final Context context) {

        List<IComponentDescription> componentDescriptions = new ArrayList<IComponentDescription>();

        componentDescriptions.add(new IComponentDescription() {
            @Override
            public String name() {
                return context.getString(R.string.service_name_kurier_card);
            }

            @Override
            public void action(Context context) {
                context.startActivity(new Intent(context, CourierCardActivity.class));
            }

            @Override
            public int iconResId() {
                return R.drawable.image_service_kuriercard;
            }
        });

        componentDescriptions.add(new IComponentDescription() {

            @Override
            public String name() {
                return context.getString(R.string.service_name_veranstaltungen);
            }

            @Override
            public void action(Context context) {
                context.startActivity(new Intent(context, EventListActivity.class));
            }

            @Override
            public int iconResId() {
                return R.drawable.image_service_veranstaltungen;
            }
        });

        componentDescriptions.add(new IComponentDescription() {

            @Override
            public String name() {
                return context.getString(R.string.service_name_lzplay);
            }

            @Override
            public void action(Context context) {
                // Looks through the links that getLinks saved and opens the first one named
                // "lzplay"; if none matches, the loop ends and nothing is started.
                LZPlusLinksPrefences prefences = new LZPlusLinksPrefences(context);
                List<Link> links = prefences.getLinks();

                for (Link link : links) {
                    if (link.getName().equals("lzplay")) {
                        String url = link.getUrl();

                        // ensure we add the right prefix
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }

                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        break;
                    }
                }
            }

            @Override
            public int iconResId() {
                return R.drawable.image_service_play;
            }
        });

        componentDescriptions.add(new IComponentDescription() {

            @Override
            public String name() {
                return context.getString(R.string.service_name_cinema);
            }

            @Override
            public void action(Context context) {
                Intent intent = new Intent(context, LinksActivity.class);
                // The LinksType constant travels as its name() String under "extra.type", so the
                // same LinksActivity serves both cinema and transport links.
                intent.putExtra("extra.type", LinksActivity.LinksType.CINEMA.name());
                context.startActivity(intent);
            }

            @Override
            public int iconResId() {
                return R.drawable.image_service_cinema;
            }
        });

        componentDescriptions.add(new IComponentDescription() {
            @Override
            public String name() {
                return context.getString(R.string.service_name_public_transport);
            }

            @Override
            public void action(Context context) {
                Intent intent = new Intent(context, LinksActivity.class);
                intent.putExtra("extra.type", LinksActivity.LinksType.TRANSPORT.name());
                context.startActivity(intent);
            }

            @Override
            public int iconResId() {
                return R.drawable.image_service_public_transport;
            }
        });

        componentDescriptions.add(new IComponentDescription() {
            @Override
            public String name() {
                return context.getString(R.string.service_name_experience_lueneburg);
            }

            @Override
            public void action(Context context) {
                // Same lookup as the lzplay entry, matching "lueneburg-erleben" instead; only the
                // first matching link is opened.
                LZPlusLinksPrefences prefences = new LZPlusLinksPrefences(context);
                List<Link> links = prefences.getLinks();

                for (Link link : links) {
                    if (link.getName().equals("lueneburg-erleben")) {
                        String url = link.getUrl();

                        // ensure we add the right prefix
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }

                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        break;
                    }
                }
            }

            @Override
            public int iconResId() {
                return R.drawable.image_service_qrcode;
            }
        });

        return componentDescriptions;
    }

    /**
     * Each of these getters builds a new instance per call; nothing is cached here.
     */
    @Override
    public INewsService getNewsService(Context context) {
        return new NBKNewsService(context);
    }

    @Override
    public IAdvertiseService getAdvertiseService(Context context) {
        return new NBKAdvertiseService(context);
    }

    @Override
    public ICouponService getCouponService(Context context) {
        return new NBKCouponService(context);
    }

    /**
     * Returns the narrower CourierHeaderView type, which still satisfies the interface's View
     * return type.
     */
    @Override
    public CourierHeaderView getSidemenuHeaderView(Context context) {
        return new CourierHeaderView(context);
    }

    /**
     * getLoginClass and getLoginRequestCode belong together: the activity class and the request
     * code that this same class defines.
     */
    @Override
    public Class<?> getLoginClass() {
        return CourierAccountActivity.class;
    }

    @Override
    public int getLoginRequestCode() {
        return CourierAccountActivity.REQUEST_CODE;
    }

    /**
     * Fetches the links from the backend and calls back once, with either onResult or onError. The
     * caller's linkMap is changed in place, and that same map object is what callback receives.
     */
    @Override
    public void getLinks(final Context context, final Map<String, String> linkMap, final ICallback<Map<String, String>> callback) {
        NBKLinkService nbkLinkService = new NBKLinkService(context);
        nbkLinkService.links(new ICallback<List<Link>>() {
            @Override
            public void onResult(List<Link> result) {

                LZPlusLinksPrefences prefences = new LZPlusLinksPrefences(context);
                // An empty result does not overwrite the saved links, so the lzplay and
                // lueneburg-erleben entries still see the last non-empty list.
                if (result.size() > 0)
                    prefences.saveLinks(result);

                for (Link link : result) {
                    // Only "agb" and "impressum" are copied into linkMap, under the Constants
                    // keys; other names are just saved. If a name repeats, the later URL replaces
                    // the earlier one.
                    switch (link.getName()) {
                        case "agb":
                            linkMap.put(Constants.KEY_TERMS_OF_USE, link.getUrl());
                            break;
                        case "impressum":
                            linkMap.put(Constants.KEY_IMPRINT, link.getUrl());
                            break;
                    }
                }

                // callback may be null, in which case the links are still saved and linkMap is
                // still filled.
                if (callback != null)
                    callback.onResult(linkMap);

            }
            @Override
            public void onError(String message) {
                // The service's message is dropped: a fixed text is logged and callback.onError
                // receives null.
                Logger.d(TAG, "Failed to retrieve links");

                if (callback != null)
                    callback.onError(null);
            }
        });
    }
}
