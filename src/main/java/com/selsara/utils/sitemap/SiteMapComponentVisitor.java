package com.selsara.utils.sitemap;

/**
 * Visitor over the kinds of site map component.
 */
public interface SiteMapComponentVisitor
{
    void visitSiteMapNode(SiteMapNode node);

    void visitCameraLeaf(CameraLeaf camera);
}
