package br.com.vallavel.socialplace.services.model;

/**
 * Order line of a place; the same JSON as the table's ordered lines.
 */
public class OrderedModel extends TableOrderedModel {
}
