/*
 * Three severity codes, rising from none (0) to error (2).
 */
package PrivoVia.ec;

public interface WARN_LEVEL 
{
int wlNONE = 0; int wlWARN = 1; int wlERROR = 2;	
}
