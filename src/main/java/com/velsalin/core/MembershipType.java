/*
 * Three membership levels as plain enum constants with no attached data.
 */
package com.velsalin.core;

public enum MembershipType 
{
    kMembershipTypeGariban,
    kMembershipTypeStandard,
    kMembershipTypePremium
}
