/*
 * Holds one shared BreadcrumbStore, created when this class first loads.
 */
package net.zalvovan.crash.impl;

final class BreadcrumbHub
{
	static final BreadcrumbStore instance = new BreadcrumbStore((byte) 0);
}
