/*
 * Controller type for banner ads. It adds nothing to NGAdController.
 */
package cn.alletia.nga.properties;

public interface NGABannerController extends NGAdController {
}
