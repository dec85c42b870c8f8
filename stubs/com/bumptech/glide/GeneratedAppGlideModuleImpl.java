// Stand-in for the class Glide's annotation processor generates in the app
// (com.bumptech.glide.GeneratedAppGlideModuleImpl); the build runs no annotation processor. Glide 4.9
// looks this class up by name at its first use: it applies the app's module
// (com.iflytek.glide.KuyinAppGlideModule), registers the library module
// (com.iflytek.glide.GlideNetworkModule) and makes the app's typed request managers.
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.iflytek.glide.GlideNetworkModule;
import com.iflytek.glide.GlideRequestManager;
import com.iflytek.glide.KuyinAppGlideModule;

import java.util.Collections;
import java.util.Set;

final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private final KuyinAppGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new KuyinAppGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        new GlideNetworkModule().registerComponents(context, glide, registry);
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
                                        Context context) {
                return new GlideRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
