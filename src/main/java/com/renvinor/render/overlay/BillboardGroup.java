/*
 * Pairs, in final fields, one tile's vector renderers with its layer renderers.
 */
package com.renvinor.render.overlay;

import java.util.List;

final class BillboardGroup
{
	final List billboards;
	final List renderers;

	BillboardGroup(List billboards, List renderers)
	{
		this.billboards = billboards;
		this.renderers = renderers;
	}
}
