package org.me.MyXmlFiles;

// 3d vector type which can be used for storing 3 floats
public class Vec3 
{
	public float _x, _y, _z;
	
	// Simple constructor to initialise float members
	public Vec3(float x, float y, float z)
	{
		this._x = x;
		this._y = y;
		this._z = z;
	}
	
	public float get_x()
	{
		return _x;
	}
	
	// Copy constructor 
	public Vec3(Vec3 copy)
	{
		this._x = copy._x;
		this._y = copy._y;
		this._z = copy._z;
	}
	
	// Simple accessor methods 
	public float getX()
	{
		return _x;
	}

	public float getY()
	{
		return _y;
	}

	public float getZ()
	{
		return _z;
	}
	
	// Returns the dot product of this vector with another supplied vector
	public float dot(Vec3 rhs)
	{
		return _x * rhs._x + _y * rhs._y + _z * rhs._z;
	}

	// Scales this vector by the supplied scaling factor 
	public void scale(float scale)
	{
		_x *= scale; _y *= scale; _z *= scale;
	}

	//Normalises this vector
	public void Normalize()
	{
		float fLength = Length();
		_x /= fLength;
		_y /= fLength;
		_z /= fLength;

	}
	
	// Gets the length for this vector 
	public float Length()
	{
		return ((float)(Math.sqrt(_x * _x + _y * _y + _z * _z)));
	}
}
