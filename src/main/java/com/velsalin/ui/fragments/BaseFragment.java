/*
 * Holds a service reference for subclasses; it stays null until setFizyService is called.
 */
package com.velsalin.ui.fragments;

import android.support.v4.app.Fragment;

import com.velsalin.core.FizyService;

public class BaseFragment extends Fragment
{
	private FizyService fizyService;

	public FizyService getFizyService()
	{
		return fizyService;
	}

	public void setFizyService(FizyService fizyService)
	{
		this.fizyService = fizyService;
	}
	
}
