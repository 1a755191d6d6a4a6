/*
 * Holds one named form's interaction, submit and failed figures as doubles, set through the
 * four-argument constructor or the setters and read back through the getters; the no-argument
 * constructor leaves the name null and every number at 0.
 */
package com.dorrerio.nv.dto;

public class FormOverallStats {
	
	private String name;
	private double interaction;
	private double submit;
	private double failed;
	
	public FormOverallStats() {
		
	}
	
	public FormOverallStats(String name, double interaction, double submit, double failed) {
		this.name = name;
		this.interaction = interaction;
		this.submit = submit;
		this.failed = failed;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getInteraction() {
		return interaction;
	}

	public void setInteraction(double interaction) {
		this.interaction = interaction;
	}

	public double getSubmit() {
		return submit;
	}

	public void setSubmit(double submit) {
		this.submit = submit;
	}

	public double getFailed() {
		return failed;
	}

	public void setFailed(double failed) {
		this.failed = failed;
	}
	

}
